package example;

import zalmeno.desktop.Region;
import zalmeno.desktop.View;
import zalmeno.desktop.ViewBuilder;
import zalmeno.desktop.swt.SWTView;

/**
 * Opens one window as a caller of the library does.
 */
public class ExampleApp {

    public static void main(String[] args) {
        SWTView.startUIThread(() -> {
            View view = new ViewBuilder(new ExampleController())
                    .setTitle("Example")
                    .setViewArea(new Region(100, 100, 480, 320))
                    .build();
            view.onClose(event -> SWTView.shutdown());
            view.show();
        });
    }
}
