#!/usr/bin/env python3
"""Build step run by Maven (generate-sources): turns the AARs into what a JVM build can use.

Maven puts no AAR on a class path. For each AAR that maven-dependency-plugin copied to target/aar,
this script unpacks classes.jar and libs/*.jar into target/classes, and copies res/ to
target/res-lib, rewriting what Debian's aapt 1 can't read (features of aapt2, attributes newer than
framework-res.apk, API 29). Then aapt makes the app's R, the R of each library whose classes use
their own R, and target/app.ap_, the resource package Robolectric loads (binary mode).

Usage: prepare.py BASEDIR [BUILD_DIR]
"""
import os, re, shutil, subprocess, sys, zipfile

BASE = os.path.abspath(sys.argv[1] if len(sys.argv) > 1 else ".")
TARGET = os.path.abspath(sys.argv[2]) if len(sys.argv) > 2 else os.path.join(BASE, "target")
AARS = os.path.join(TARGET, "aar")
CLASSES = os.path.join(TARGET, "classes")
RESLIB = os.path.join(TARGET, "res-lib")
GEN = os.path.join(TARGET, "generated-sources", "r")
APK = os.path.join(TARGET, "app.ap_")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
MANIFEST = os.path.join(BASE, "src", "main", "AndroidManifest.xml")
APP_RES = os.path.join(BASE, "src", "main", "res")
APP_ASSETS = os.path.join(BASE, "src", "main", "assets")

# Attributes of the platform that framework-res.apk (API 29) lacks, with their ids in android.R.attr
# (API 35). aapt can't link them; they are taken out of the resources and added back to R after.
NEW_ANDROID_ATTRS = {"lStar": 16844359}


def newest_input():
    newest = os.path.getmtime(__file__)
    for root in (AARS, APP_RES, APP_ASSETS, MANIFEST):
        if os.path.isfile(root):
            newest = max(newest, os.path.getmtime(root))
        for dirpath, _, files in os.walk(root):
            for f in files:
                newest = max(newest, os.path.getmtime(os.path.join(dirpath, f)))
    return newest


def replaced_by_stub(entry):
    """True for a library class that a stand-in in stubs/ replaces (same name; nested classes too)."""
    if not entry.endswith(".class"):
        return False
    return os.path.exists(os.path.join(BASE, "stubs", entry.split("$")[0].replace(".class", "") + ".java"))


def unpack_classes(aar, zf):
    """Unpacks classes.jar and libs/*.jar of one AAR into target/classes, but the classes of stubs/."""
    for name in zf.namelist():
        if name == "classes.jar" or (name.startswith("libs/") and name.endswith(".jar")):
            path = os.path.join(TARGET, "jar-tmp.jar")
            with open(path, "wb") as out:
                out.write(zf.read(name))
            with zipfile.ZipFile(path) as jar:
                for entry in jar.namelist():
                    old = os.path.join(CLASSES, entry)
                    if replaced_by_stub(entry) and os.path.exists(old) and open(old, "rb").read() == jar.read(entry):
                        os.remove(old)  # the library's copy, unpacked before the stub came
                    if (entry.endswith("/") or entry.startswith("META-INF/") or entry == "module-info.class"
                            or replaced_by_stub(entry)):
                        continue
                    dest = os.path.join(CLASSES, entry)
                    os.makedirs(os.path.dirname(dest), exist_ok=True)
                    with open(dest, "wb") as out:
                        out.write(jar.read(entry))
            os.remove(path)


def rewrite_values(text, macros):
    text = re.sub(r"<id name=\"([^\"]+)\"\s*/>", r'<item type="id" name="\1"/>', text)
    text = re.sub(r"<macro name=\"[^\"]+\">[^<]*</macro>\s*", "", text)
    text = re.sub(r"@macro/([A-Za-z0-9_.]+)", lambda m: macros[m.group(1)], text)
    text = re.sub(r"<dimen name=\"([^\"]+)\">([0-9.]+%)</dimen>",
                  r'<item name="\1" type="dimen" format="fraction">\2</item>', text)
    for attr in NEW_ANDROID_ATTRS:
        text = re.sub(r"\s*<attr name=\"android:%s\"\s*/>" % attr, "", text)

    def styleable(m):
        seen = set()

        def attr(a):
            name = re.search(r'name="([^"]+)"', a.group(0)).group(1)
            if a.group(0).endswith("/>") and name in seen:
                return ""
            seen.add(name)
            return re.sub(r'\s+format="[^"]*"', "", a.group(0)) if name.startswith("android:") else a.group(0)
        return re.sub(r"<attr [^>]*>", attr, m.group(0))
    return re.sub(r"<declare-styleable[^>]*>.*?</declare-styleable>", styleable, text, flags=re.S)


def copy_res(name, zf):
    """Copies one AAR's res/ to target/res-lib/NAME, rewritten for aapt 1. Returns the folder."""
    entries = [e for e in zf.namelist() if e.startswith("res/") and not e.endswith("/")]
    values = [e for e in entries if re.match(r"res/values[^/]*/.+\.xml$", e)]
    if all(e in values and not re.search(rb"<resources[^>]*>\s*<[^/]", zf.read(e)) for e in entries):
        return None  # no res/, or only empty values files
    macros = {}
    for e in values:
        for m in re.finditer(r"<macro name=\"([^\"]+)\">([^<]*)</macro>", zf.read(e).decode("utf-8")):
            macros[m.group(1)] = m.group(2).strip()
    out = os.path.join(RESLIB, name)
    for e in entries:
        folder = e.split("/")[1]
        api = re.search(r"-v(\d+)", folder)
        if api and int(api.group(1)) > 29:
            continue  # resources for platforms newer than framework-res.apk
        data = zf.read(e)
        if e.endswith(".xml"):
            text = data.decode("utf-8")
            if folder.startswith("values"):
                text = rewrite_values(text, macros)
            else:
                text = text.replace('"@id/', '"@+id/')
                text = re.sub(r"@macro/([A-Za-z0-9_.]+)", lambda m: macros[m.group(1)], text)
                for attr in NEW_ANDROID_ATTRS:
                    text = re.sub(r"\s+android:%s=\"[^\"]*\"" % attr, "", text)
            data = text.encode("utf-8")
        dest = os.path.join(out, e[len("res/"):])
        os.makedirs(os.path.dirname(dest), exist_ok=True)
        with open(dest, "wb") as f:
            f.write(data)
    return out


def add_new_attrs(r_java):
    """Adds the platform attributes that were taken out back into each styleable of R.java."""
    text = open(r_java, encoding="utf-8").read()
    for styleable, attrs in STYLEABLE_NEW_ATTRS.items():
        m = re.search(r"public static (final )?int\[\] %s = \{([^}]*)\};" % styleable, text)
        if not m:
            continue
        ids = [int(x.strip(), 16) if x.strip().startswith("0x") else int(x.strip())
               for x in m.group(2).split(",") if x.strip()]
        old = {}
        for f in re.finditer(r"public static (final )?int %s_(\w+) ?= ?(\d+);" % styleable, text):
            old[f.group(2)] = ids[int(f.group(3))]
        for attr in attrs:
            old["android_" + attr] = NEW_ANDROID_ATTRS[attr]
        ids = sorted(set(old.values()))
        final = m.group(1) or ""
        text = text.replace(m.group(0), "public static %sint[] %s = {\n            %s\n        };" % (
            final, styleable, ", ".join("0x%08x" % i for i in ids)))
        text = re.sub(r"\s*public static (final )?int %s_\w+ ?= ?\d+;" % styleable, "", text)
        fields = "".join("\n        public static %sint %s_%s=%d;" % (final, styleable, n, ids.index(v))
                         for n, v in sorted(old.items()))
        text = text.replace("public static %sint[] %s = {" % (final, styleable),
                            fields.lstrip("\n").lstrip() + "\n        public static %sint[] %s = {" % (final, styleable), 1)
    with open(r_java, "w", encoding="utf-8") as f:
        f.write(text)


STYLEABLE_NEW_ATTRS = {}


def main():
    stamp = os.path.join(TARGET, "prepare.stamp")
    stubs = "\n".join(sorted(os.path.relpath(os.path.join(d, f), BASE)
                             for d, _, fs in os.walk(os.path.join(BASE, "stubs")) for f in fs if f.endswith(".java")))
    if (os.path.exists(stamp) and os.path.getmtime(stamp) >= newest_input()
            and open(stamp).read() == stubs):
        return
    for d in (RESLIB, GEN):
        shutil.rmtree(d, ignore_errors=True)
    os.makedirs(CLASSES, exist_ok=True)
    res_dirs, packages = [], []
    for aar in sorted(os.listdir(AARS)):
        if not aar.endswith(".aar"):
            continue
        with zipfile.ZipFile(os.path.join(AARS, aar)) as zf:
            unpack_classes(aar, zf)
            for e in zf.namelist():
                if re.match(r"res/values/.+\.xml$", e):
                    for s in re.finditer(r"<declare-styleable name=\"(\w+)\">(.*?)</declare-styleable>",
                                         zf.read(e).decode("utf-8"), re.S):
                        for attr in NEW_ANDROID_ATTRS:
                            if '"android:%s"' % attr in s.group(2):
                                STYLEABLE_NEW_ATTRS.setdefault(s.group(1), []).append(attr)
            res = copy_res(aar[:-4], zf)
            if res:
                res_dirs.append(res)
            if has_own_r(zf):
                m = re.search(rb'package="([^"]+)"', zf.read("AndroidManifest.xml"))
                packages.append(m.group(1).decode())
    os.makedirs(GEN, exist_ok=True)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-J", GEN, "-M", MANIFEST,
           "-I", FRAMEWORK, "-F", APK]
    if os.path.isdir(APP_RES):
        cmd += ["-S", APP_RES]
    for d in res_dirs:
        cmd += ["-S", d]
    if os.path.isdir(APP_ASSETS):
        cmd += ["-A", APP_ASSETS]
    if packages:
        cmd += ["--extra-packages", ":".join(sorted(set(packages)))]
    subprocess.run(cmd, check=True)
    for dirpath, _, files in os.walk(GEN):
        if "R.java" in files:
            add_new_attrs(os.path.join(dirpath, "R.java"))
    with open(stamp, "w") as f:
        f.write(stubs)


def has_own_r(zf):
    """True when the AAR's classes refer to their own R class."""
    if "classes.jar" not in zf.namelist():
        return False
    m = re.search(rb'package="([^"]+)"', zf.read("AndroidManifest.xml"))
    if not m:
        return False
    path = os.path.join(TARGET, "jar-tmp.jar")
    with open(path, "wb") as out:
        out.write(zf.read("classes.jar"))
    needle = m.group(1).replace(b".", b"/") + b"/R$"
    with zipfile.ZipFile(path) as jar:
        found = any(needle in jar.read(e) for e in jar.namelist() if e.endswith(".class"))
    os.remove(path)
    return found


if __name__ == "__main__":
    main()
