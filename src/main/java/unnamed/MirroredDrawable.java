/*
 * Drawable wrapper that hands auto-mirroring to the wrapped drawable and keeps its own type when
 * copied from its state.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

class MirroredDrawable extends WrappedDrawable {
    MirroredDrawable(Drawable drawable) {
        super(drawable);
    }
    
    MirroredDrawable(WrappedDrawable.State state, Resources resources) {
        super(state, resources);
    }
    
    @Override
    WrappedDrawable.State createState() {
        // The copy state gets null resources; its newDrawable builds a MirroredDrawable, so a
        // drawable rebuilt from this state is again this subclass rather than the base wrapper.
        return new MirrorState(this.state, null);
    }
    
    @Override
    public boolean isAutoMirrored() {
        // Both auto-mirroring calls go straight to the wrapped drawable, so its setting alone
        // decides the result.
        return this.wrapped.isAutoMirrored();
    }
    
    @Override
    public void setAutoMirrored(boolean mirrored) {
        this.wrapped.setAutoMirrored(mirrored);
    }
    
    private static class MirrorState extends WrappedDrawable.State {
        MirrorState(WrappedDrawable.State state, Resources resources) {
            super(state, resources);
        }
        
        @Override
        public Drawable newDrawable(Resources resources) {
            return new MirroredDrawable(this, resources);
        }
    }
}
