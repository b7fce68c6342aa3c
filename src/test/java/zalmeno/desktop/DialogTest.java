package zalmeno.desktop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Native dialogs on the window, answered with real key events.
 */
public class DialogTest {

    private static View view;
    private static File folder;
    private static Robot robot;

    @BeforeClass
    public static void openWindow() throws Exception {
        view = TestController.open(new TestController("/pages/plain.html"));
        folder = Files.createTempDirectory("dialogs").toFile();
        Files.write(new File(folder, "a.txt").toPath(), new byte[0]);
        Files.write(new File(folder, "b.txt").toPath(), new byte[0]);
        robot = new Robot();
        robot.setAutoDelay(40);
    }

    /**
     * Opens the dialog on its own thread, waits for it to show, then sends the keys.
     */
    private static <T> T answer(Supplier<T> dialog, Runnable keys) throws Exception {
        CompletableFuture<T> result = CompletableFuture.supplyAsync(dialog);
        Thread.sleep(3000);
        keys.run();
        return result.get(20, TimeUnit.SECONDS);
    }

    private static void press(int... codes) {
        for (int code : codes) {
            robot.keyPress(code);
        }
        for (int i = codes.length - 1; i >= 0; i--) {
            robot.keyRelease(codes[i]);
        }
    }

    private static void type(String text) {
        for (char c : text.toCharArray()) {
            press(c == '/' ? KeyEvent.VK_SLASH : c == '.' ? KeyEvent.VK_PERIOD : KeyEvent.getExtendedKeyCodeForChar(c));
        }
    }

    @Test
    public void alertReturnsTheChosenButton() throws Exception {
        assertEquals(Alert.ButtonType.OK, answer(() -> new Alert(view, Alert.AlertType.INFORMATION, "Info", "Saved").show(),
                () -> press(KeyEvent.VK_ENTER)));
        assertEquals(Alert.ButtonType.NO, answer(() -> new Alert(view, Alert.AlertType.QUESTION, "Question", "Keep it?").show(),
                () -> press(KeyEvent.VK_ENTER)));
        assertEquals(Alert.ButtonType.CANCEL, answer(() -> new Alert(view, Alert.AlertType.WARNING, "Warning", "Closed").show(),
                () -> press(KeyEvent.VK_ESCAPE)));
    }

    @Test
    public void fileDialogsReturnTheChosenFiles() throws Exception {
        FileDialog open = new FileDialog(view, "Open", new String[] {"*.txt"});
        assertEquals(Collections.singletonList(new File(folder, "a.txt").getPath()), answer(() -> open.showOpenDialog(false), () -> {
            type(folder.getPath() + "/a.txt");
            press(KeyEvent.VK_ENTER);
        }));
        List<String> both = answer(() -> open.showOpenDialog(true), () -> {
            type(folder.getPath() + "/");
            robot.delay(500);
            press(KeyEvent.VK_ENTER);
            robot.delay(1000);
            press(KeyEvent.VK_DOWN);
            press(KeyEvent.VK_CONTROL, KeyEvent.VK_A);
            press(KeyEvent.VK_ENTER);
        });
        assertEquals(Arrays.asList(new File(folder, "a.txt").getPath(), new File(folder, "b.txt").getPath()), both);
        assertTrue(answer(() -> open.showOpenDialog(false), () -> press(KeyEvent.VK_ESCAPE)).isEmpty());

        FileDialog save = new FileDialog(view, "Save", new String[] {"*.txt"});
        save.setInitialDirectory(folder.getPath());
        save.setInitialFileName("new.txt");
        assertEquals(new File(folder, "new.txt"), answer(save::showSaveDialog, () -> press(KeyEvent.VK_ENTER)));
    }

    @Test
    public void directoryDialogReturnsTheChosenFolder() throws Exception {
        DirectoryDialog dialog = new DirectoryDialog(view, "Folder", folder.getPath());
        assertEquals(folder.getPath(), answer(dialog::show, () -> press(KeyEvent.VK_ENTER)));
    }
}
