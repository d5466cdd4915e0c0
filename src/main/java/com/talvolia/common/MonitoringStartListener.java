/*
 * Completion listener for an engine start. On success it applies the requested monitoring mode,
 * then chains a client configuration request, an organization sync and a second engine start. Each
 * step starts only after the one before reports success. A failed configuration request or sync
 * still ends the sequence through finishStart, while engine failures go to reportFailure with the
 * caller's listener. The second start runs on the application's handler, and the pending start
 * flag is cleared first.
 */
package com.talvolia.common;

import android.content.Context;

import com.mivaren.context.CompletionListener;
import com.mivaren.context.Diag;
import com.mivaren.context.Engine;

import app.service.AccountManager;
import app.service.OrganizationService;
import app.service.ServiceFactory;

import app.core.DriveMonitor;

public final class MonitoringStartListener implements CompletionListener {
    public final BWApplication application;
    public final DriveMonitor.MonitorMode monitoringMode;
    public final Context appContext;
    public final ServiceFactory services;
    public final boolean forceRestart;
    public final CompletionListener listener;

    /**
     * A failed first engine start skips every later step and reports the error code and message
     * through the caller's listener.
     */
    public final void OnFail(int errorCode, String message) {
        BWApplication app = this.application;
        CompletionListener completion = this.listener;


        int state = BWApplication.state;

        app.reportFailure(completion, errorCode, message);
    }

    public final void OnSuccess() {
        DriveMonitor.setMode(this.monitoringMode);
        Diag.d("BWApplication", "Engine started in monitoring mode: " + DriveMonitor.modeName(appContext));
        // Both muted modes turn drive monitoring off; every other mode turns it on.
        switch (this.monitoringMode) {
            case MUTED:
            case MUTED_FORCED:
                Engine.MonitorDrives(false);
                break;
            default:
                Engine.MonitorDrives(true);
        }

        ((AccountManager)this.services.getService(23)).requestClientConfigs(new AccountManager.AccountListener() {
            public final void onSuccess() {
                ((OrganizationService)MonitoringStartListener.this.services.getService(2)).syncAll(new CompletionListener() {
                    public final void OnSuccess() {
                        // The engine is started again only after the organization sync succeeds,
                        // and the call is posted to the application's handler so it runs on that
                        // handler's thread rather than inside the sync callback.
                        MonitoringStartListener.this.application.handler.post(new Runnable() {
                            public final void run() {
                                MonitoringStartListener owner = MonitoringStartListener.this;
                                BWApplication app = owner.application;
                                app.pendingStart = false;
                                // Success of this second start completes the whole sequence
                                // through finishStart; its failure is reported in the same way as
                                // a failure of the first start.
                                app.startEngine(true, owner.forceRestart, new CompletionListener() {
                                    public final void OnFail(int errorCode, String message) {
                                        MonitoringStartListener failedOwner = MonitoringStartListener.this;
                                        BWApplication failedApp = failedOwner.application;
                                        CompletionListener completion = failedOwner.listener;

                                        int state = BWApplication.state;

                                        failedApp.reportFailure(completion, errorCode, message);
                                    }

                                    public final void OnSuccess() {
                                        MonitoringStartListener startedOwner = MonitoringStartListener.this;
                                        BWApplication.finishStart(startedOwner.application, startedOwner.listener);
                                    }
                                });
                            }
                        });
                    }

                    // A failed sync reports no error: finishStart is called as on success, but the
                    // second engine start is skipped.
                    public final void OnFail(int errorCode, String message) {
                        MonitoringStartListener owner = MonitoringStartListener.this;
                        BWApplication.finishStart(owner.application, owner.listener);
                    }
                });
            }

            @Override
            public final void onError(String msg) {
                // A failed configuration request also ends in finishStart, which skips both the
                // sync and the second engine start.
                MonitoringStartListener owner = MonitoringStartListener.this;
                BWApplication.finishStart(owner.application, owner.listener);
            }
        });
    }

    public MonitoringStartListener(BWApplication application, DriveMonitor.MonitorMode mode, Context context, ServiceFactory serviceFactory, boolean restart, CompletionListener completion) {
        super();
        this.application = application;
        this.monitoringMode = mode;
        this.appContext = context;
        this.services = serviceFactory;
        this.forceRestart = restart;
        this.listener = completion;
    }
}
