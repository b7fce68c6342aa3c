package zalmeno.desktop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import zalmeno.desktop.observable.ObservableList;
import zalmeno.desktop.observable.ObservableListener;
import zalmeno.desktop.observable.ObservableObject;
import zalmeno.desktop.task.Task;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.junit.Test;

/**
 * Stylesheet composition, background task, observable values: the parts that need no window.
 */
public class CompositionTest {

    @Test
    public void importsAreInlinedOnceInOrderWithVariables() throws Exception {
        Map<String, String> variables = new HashMap<>();
        variables.put("main", "#336");
        variables.put("back", "white");
        variables.put("gap", "4px");
        ResUtils.setCssVariables(variables);
        try {
            List<String> styles = new ArrayList<>();
            Document page = ResUtils.composeHtml(new TestController("/pages/styled.html"), true, styles);
            List<String> ids = new ArrayList<>();
            for (Element style : page.head().getElementsByTag("style")) {
                ids.add(style.id());
            }
            assertEquals(Arrays.asList("/pages/css/colors.css", "/pages/css/layout.css", "/pages/css/main.css",
                    "/zalmeno/desktop/basecss/base.css"), ids);
            assertEquals(0, page.head().getElementsByTag("link").stream().filter(link -> link.attr("href").contains("main.css")).count());
            assertEquals(".title { color: #336; background: white; }", page.getElementById("/pages/css/colors.css").data().trim());
            assertEquals(".box { margin: 4px; }", page.getElementById("/pages/css/layout.css").data().trim());
            assertEquals("body { color: #336; }", page.getElementById("/pages/css/main.css").data().trim());
        } finally {
            ResUtils.setCssVariables(null);
        }
    }

    @Test
    public void importsOnOneLineAndEntityTextStayApart() {
        for (String imports : new String[] {"@import \"css/colors.css\";@import \"css/layout.css\";",
                "@import url(\"css/colors.css\");@import url(\"css/layout.css\");"}) {
            Document page = Jsoup.parse("<html><head></head><body></body></html>");
            ResUtils.resolveCssImport(imports + "p:after{content:\"&lt;\"}", "/pages/min.css", new ArrayList<>(), page);
            List<String> ids = new ArrayList<>();
            for (Element style : page.head().getElementsByTag("style")) {
                ids.add(style.id());
            }
            assertEquals(Arrays.asList("/pages/css/colors.css", "/pages/css/layout.css", "/pages/min.css"), ids);
            assertEquals("p:after{content:\"&lt;\"}", page.getElementById("/pages/min.css").data());
        }
    }

    @Test
    public void taskRunsOnItsThreadThenTheCallback() throws Exception {
        List<String> steps = new CopyOnWriteArrayList<>();
        new Task(() -> {
            steps.add(Thread.currentThread().getName());
            try {
                Thread.sleep(200);
            } catch (InterruptedException ex) {
                throw new IllegalStateException(ex);
            }
            steps.add("target done");
        }, () -> steps.add("callback")).start();
        assertTrue(TestController.waitFor(() -> steps.size() == 3));
        assertNotEquals(Thread.currentThread().getName(), steps.get(0));
        assertEquals(Arrays.asList("target done", "callback"), steps.subList(1, 3));
    }

    @Test
    public void observablesNotifyEachChange() throws Exception {
        ObservableList<String> list = new ObservableList<>();
        AtomicInteger changes = new AtomicInteger();
        list.addListener(changes::incrementAndGet);
        list.add("a");
        list.addAll(Arrays.asList("b", "c"));
        list.remove("b");
        list.removeIf(s -> s.equals("c"));
        list.clear();
        assertTrue(TestController.waitFor(() -> changes.get() == 5));
        list.remove("missing");
        Thread.sleep(200);
        assertEquals(5, changes.get());

        ObservableObject<Integer> value = new ObservableObject<>(1);
        List<Integer> seen = new CopyOnWriteArrayList<>();
        ObservableListener<Integer> listener = new ObservableListener<Integer>() {
            @Override
            protected void run(Integer v) {
                seen.add(v);
            }
        };
        value.addListener(listener);
        value.addListener(listener);
        value.setValue(2);
        assertTrue(TestController.waitFor(() -> seen.size() == 1));
        value.removeListener(listener);
        value.setValue(3);
        Thread.sleep(200);
        assertEquals(Arrays.asList(2), seen);
    }
}
