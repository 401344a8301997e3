package app.render2;

import eventbus.LoggedMessage;

public class SurfaceRendererHost extends LoggedMessage {
    public SurfaceRendererHost(Object parent) {
        super(parent);
    }
}
