// Stand-in for the support library's RenderScript (android.support.v8.renderscript, support mode),
// which is not served as a Maven artifact: it keeps the context it was created for; it runs no
// scripts.
package android.support.v8.renderscript;

import android.content.Context;

public class RenderScript {

    private final Context context;
    private boolean destroyed;

    protected RenderScript(Context context) {
        this.context = context;
    }

    public static RenderScript create(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        return new RenderScript(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }
}
