/*
 * Static helpers for drawables: one sets a RippleDrawable's radius on any API level, the other
 * builds a color filter from a tint list for a drawable's current state.
 */
package app.ui.drawable;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;

import java.lang.reflect.InvocationTargetException;

public abstract class DrawableHelper
{
    /**
     * Set the ripple radius of the given ripple drawable.
     *
     * @param rippleDrawable The ripple drawable to set radius for
     * @param radius         The radius to set in pixels
     */
    public static void setRippleRadius( RippleDrawable rippleDrawable, int radius )
    {
        // API 23 and up have a public setRadius; older releases use reflection to reach the hidden
        // setMaxRadius.
        if ( android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M )
        {
            rippleDrawable.setRadius( radius );
        } else
        {
            try
            {
                java.lang.reflect.Method setMaxRadiusMethod =
                        RippleDrawable.class.getDeclaredMethod( "setMaxRadius", Integer.TYPE );
                setMaxRadiusMethod.invoke( rippleDrawable, radius );
            } catch ( NoSuchMethodException | InvocationTargetException | IllegalAccessException e )
            {
                // Reflection failures are wrapped in an unchecked exception, so callers need no
                // try block but a failure ends the call.
                throw new IllegalStateException( "Couldn't set RippleDrawable radius", e );
            }
        }
    }

    public static PorterDuffColorFilter createTintFilter(Drawable drawable, ColorStateList tint, PorterDuff.Mode tintMode ) {
        // A null result means no tint filter applies.
        if (tint == null || tintMode == null) {
            return null;
        }
        // Uses the color for the drawable's current states; if no entry in the list matches, the
        // filter uses Color.TRANSPARENT.
        final int color = tint.getColorForState( drawable.getState(), Color.TRANSPARENT );
        final PorterDuffColorFilter colorFilter = new PorterDuffColorFilter( color, tintMode );
        return colorFilter;
    }
}
