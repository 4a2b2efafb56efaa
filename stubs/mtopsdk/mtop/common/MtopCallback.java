package mtopsdk.mtop.common;

/**
 * Stand-in for the mtop server gateway SDK (not available): request callbacks.
 */
public interface MtopCallback {

    interface MtopFinishListener {
        void onFinished(MtopFinishEvent event, Object context);
    }
}
