// Stand-in for the base class of the maker's funny-ad effects library (com.obrobex.funnyad): one
// animated element that is stepped and drawn.
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;

public abstract class BaseEffect {
    protected abstract void update(float dt);

    public abstract void draw(Canvas canvas, Paint paint);
}
