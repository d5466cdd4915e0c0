package app.ui2;

/**
 * A refused sign-up on its way to ActivityActionRunnable's sign-up error branch, which closes the
 * progress dialog of the sign-up screen (parent.fragment) and shows the server's reason.
 */
public final class RegisterCallback {
    public final Origin parent;

    public RegisterCallback(SignupFragment fragment) {
        this.parent = new Origin(fragment);
    }

    /** The screen the sign-up was asked from. */
    public static final class Origin {
        public final SignupFragment fragment;

        Origin(SignupFragment fragment) {
            this.fragment = fragment;
        }
    }
}
