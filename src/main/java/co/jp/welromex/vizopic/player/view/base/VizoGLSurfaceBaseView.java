/*
 * Base OpenGL surface view. Both constructors run one setup step that stores the given context and
 * asks the surface holder for a translucent pixel format, so drawn pixels may carry alpha.
 */
package co.jp.welromex.vizopic.player.view.base;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

public class VizoGLSurfaceBaseView extends GLSurfaceView {
    
    private Context mContext;
    
    public VizoGLSurfaceBaseView(Context context) {
        super(context);
        initView(context);
    }
    
    public VizoGLSurfaceBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }
    
    private void initView(Context context) {
        mContext = context;
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
    }
    
}
