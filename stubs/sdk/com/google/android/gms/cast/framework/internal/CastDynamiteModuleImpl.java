// Stand-in for Google Play services' cast module, which the cast framework (served) loads at run time and which can't be had here.
package com.google.android.gms.cast.framework.internal;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.cast.CastStatusCodes;
import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.CastState;
import com.google.android.gms.cast.framework.Session;
import com.google.android.gms.cast.framework.zzf;
import com.google.android.gms.cast.framework.zzh;
import com.google.android.gms.cast.framework.zzk;
import com.google.android.gms.cast.framework.zzl;
import com.google.android.gms.cast.framework.zzn;
import com.google.android.gms.cast.framework.zzp;
import com.google.android.gms.cast.framework.zzs;
import com.google.android.gms.cast.framework.zzt;
import com.google.android.gms.cast.framework.zzv;
import com.google.android.gms.cast.framework.zzz;
import com.google.android.gms.cast.framework.media.internal.zzi;
import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.cast.zzag;
import com.google.android.gms.internal.cast.zzai;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The cast context finds no cast device: its session manager has no session until a test's own
 * call to {@link #setCurrentSession} starts one (null ends it), and tells its listeners so. Device
 * discovery, the module's sessions, notifications and image fetching are absent (null).
 */
public class CastDynamiteModuleImpl extends Binder implements zzag {

    private static Session sSession;
    private static final List<zzv> sListeners = new ArrayList<>();

    public static void setCurrentSession(Session session) throws RemoteException {
        Session ended = sSession;
        sSession = session;
        for (zzv listener : new ArrayList<>(sListeners)) {
            if (session != null) {
                listener.zza(ObjectWrapper.wrap(session), "");
            } else if (ended != null) {
                listener.zzb(ObjectWrapper.wrap(ended), CastStatusCodes.SUCCESS);
            }
        }
    }

    @Override
    public IInterface queryLocalInterface(String descriptor) {
        return this;
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    /** The cast context. */
    @Override
    public zzh zza(IObjectWrapper context, CastOptions options, zzai router, Map sessionProviders) {
        return new CastContextImpl();
    }

    @Override
    public zzs zza(String category, String sessionId, zzz session) {
        return null;
    }

    @Override
    public zzk zza(CastOptions options, IObjectWrapper session, zzf connectionController) {
        return null;
    }

    @Override
    public zzp zza(IObjectWrapper service, IObjectWrapper castContext, IObjectWrapper notificationOptions) {
        return null;
    }

    @Override
    public com.google.android.gms.cast.framework.media.internal.zzh zza(IObjectWrapper task, zzi callback, int width, int height,
                                                                    boolean upscale, long maxBytes, int a, int b, int c) {
        return null;
    }

    static class CastContextImpl extends Binder implements zzh {
        @Override
        public IBinder asBinder() {
            return this;
        }

        /** The merged route selector. */
        @Override
        public Bundle zzaf() {
            return null;
        }

        @Override
        public zzt zzag() {
            return new SessionManagerImpl();
        }

        /** The discovery manager. */
        @Override
        public zzn zzah() {
            return null;
        }

        @Override
        public void zza(String receiverApplicationId, Map sessionProviders) {
        }

        /** Whether the app is visible. */
        @Override
        public boolean zzy() {
            return false;
        }
    }

    static class SessionManagerImpl extends Binder implements zzt {
        @Override
        public IBinder asBinder() {
            return this;
        }

        /** The current session. */
        @Override
        public IObjectWrapper zzak() {
            return ObjectWrapper.wrap(sSession);
        }

        @Override
        public void zza(zzv listener) {
            sListeners.add(listener);
        }

        @Override
        public void zzb(zzv listener) throws RemoteException {
            for (zzv added : new ArrayList<>(sListeners)) {
                if (ObjectWrapper.unwrap(added.zzad()) == ObjectWrapper.unwrap(listener.zzad())) {
                    sListeners.remove(added);
                }
            }
        }

        /** Adds a cast state listener. */
        @Override
        public void zza(zzl listener) {
        }

        /**
         * Neither this nor the adding method above keeps cast state listeners, so a session
         * started or ended by setCurrentSession never reaches them; the framework tells them of
         * each cast state change.
         */
        @Override
        public void zzb(zzl listener) {
        }

        /** Ends the current session. */
        @Override
        public void zza(boolean endSession, boolean stopCasting) throws RemoteException {
            setCurrentSession(null);
        }

        /** This session manager, wrapped (for the reconnection service). */
        @Override
        public IObjectWrapper zzai() {
            return ObjectWrapper.wrap(this);
        }

        /** CastState: CONNECTED or NO_DEVICES_AVAILABLE. */
        @Override
        public int getCastState() {
            return sSession != null ? CastState.CONNECTED : CastState.NO_DEVICES_AVAILABLE;
        }

        /** Starts a session from an intent's extras. */
        @Override
        public void zzd(Bundle extras) {
        }
    }
}
