package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/** Variables, expressions, templates and XPath over XML data (GAPS §3, jobs 9-11). */
public class XmlTest {
    private AppContext app;
    private ParameterElement text;

    /** Counts how often a view is told to re-read and to show "Loading...". */
    static class Listener implements ScreenListener {
        int shown, hidden;
        public synchronized void onShow() { shown++; notifyAll(); }
        public void onHide() { hidden++; }
    }

    @Before
    public void setUp() {
        app = new AppContext();
        app.canvas = Emulator.app().canvas; // VarElement and DynamicMenu repaint it
        text = new ParameterElement(app, "Text");
    }

    private XmlData data(String id, String fileName) {
        XmlData data = new XmlData(app, id);
        data.setAttribute("FileName", fileName);
        return data;
    }

    private VarElement var(String name, String params) {
        VarElement var = new VarElement(app);
        var.parseParameters(params);
        ExecActor actor = new ExecActor(app);
        actor.attributes = var;
        app.elements.put(name, actor);
        return var;
    }

    private String expand(String s) {
        return text.expandTemplate(s, null, null);
    }

    @Test
    public void numberVariableTakesAnExpressionAndRefreshesItsTexts() {
        VarElement n = var("n", "type:1;value:0");
        Listener view = new Listener();
        assertEquals("Total: 0", text.expandTemplate("Total: {$n}", view, null));

        n.executeVarOp("12", "(2+3)*4");
        assertEquals(1, view.shown);
        assertEquals("Total: 20", text.expandTemplate("Total: {$n}", view, null));
        n.executeVarOp("11", "{$n} / 2 - 1"); // add; the operand reads the variable itself
        assertEquals("29", n.getAttribute("value"));
        assertEquals(2, view.shown);
    }

    @Test
    public void expressionRules() {
        String[][] cases = {
            {"2+3*4", "14"}, {"2*3+4", "10"}, {"10-2-3", "5"}, {"8/4/2", "1"}, {"7%3+1", "2"},
            {"(2+3)*4", "20"}, {"((1+1))*(3-1)", "4"}, {"2*(-3+1)", "-4"},
            {"-(2+3)", "-5"}, {"2*-3", "-6"}, {"2--3", "5"}, {"-2+3", "1"},
        };
        for (int i = 0; i < cases.length; i++)
            assertEquals(cases[i][0], cases[i][1], "" + ExpressionParser2.parse(cases[i][0]).getCount());
        try {
            ExpressionParser2.parse("x+1").getCount();
            fail("x is no number");
        } catch (NumberFormatException expected) {
        }
    }

    @Test
    public void resourceDataIsReadThroughPaths() {
        data("shop", "resource:/data.xml");
        assertEquals("Market: Banana, Endive", expand("{$/shop/@name}: {$//item[2]}, {$//item[@id='e']/text()}"));
    }

    @Test
    public void axesAndPredicates() {
        data("shop", "resource:/data.xml");
        assertEquals("Vegetables", expand("{$/shop/section[2]/title}"));               // child, position
        assertEquals("Fruit", expand("{$child::shop/child::section/title/text()}"));   // named axis, text()
        assertEquals(6, text.selectNodes("//item", null, null).size());                // descendant
        assertEquals(2, text.selectNodes("/shop//title", null, null).size());
        assertEquals("fruit", expand("{$//item[@id='b']/../@id}"));                    // parent, attribute
        assertEquals("2", expand("{$//section[title='Vegetables']/item[3]/@price}"));  // child text
        assertEquals("Cherry", expand("{$//item[3]/.}"));                              // self
        assertEquals("", expand("{$//item[7]}{$//item[@id='z']}{$//item/@colour}"));   // nothing
        assertEquals(0, text.selectNodes("//item[last()]", null, null).size());        // unknown predicate
    }

    @Test
    public void relativePathReadsTheContextNodeAndAbsoluteTheData() {
        data("shop", "resource:/data.xml");
        ConfigNode banana = (ConfigNode) text.selectNodes("//item", null, null).elementAt(1);
        assertEquals("b Banana 2 Fruit Market",
                text.expandTemplate("{$@id} {$text()} {$@price} {$../title} {$/shop/@name}", null, banana));
    }

    @Test
    public void absolutePathNamesItsDataSource() {
        data("shop", "resource:/data.xml");
        XmlData other = data("other", "");
        other.parse(new ByteArrayInputStream("<list><item>Other</item></list>".getBytes()));
        assertEquals("Apple", expand("{$//item}"));           // firstData
        assertEquals("Other", expand("{$other://item}"));
        assertEquals("Fennel", expand("{$shop:/shop/section[2]/item[3]}"));
        assertEquals("", expand("{$nothing://item}"));
        assertNull(text.selectNodes("nothing://item", null, null));
    }

    @Test
    public void templateNamesVariableMenuPathOrNothing() {
        var("name", "type:0;value:Ann");
        DynamicMenu menu = new DynamicMenu(app);
        menu.parseParameters("name:fruits");
        menu.setIndex(3);
        String template = "{$name}|{$fruits}|{$/shop/@name}|{$unknown}";

        assertEquals("Ann|3||", text.expandTemplate(template, null, null)); // no data yet
        data("shop", "resource:/data.xml");
        assertEquals("Ann|{$fruits}|{$/shop/@name}|{$unknown}", text.expandVariables(template, null));
        assertEquals("{$name}|3|{$/shop/@name}|{$unknown}", text.expandIndexes(template, null));

        Listener view = new Listener();
        assertEquals("Ann|3|Market|", text.expandTemplate(template, view, null));
        menu.setIndex(4);
        assertEquals(1, view.shown);
    }

    @Test
    public void malformedXmlGivesAnEmptyResult() {
        XmlData bad = data("bad", "");
        bad.parse(new ByteArrayInputStream("<shop><item id=".getBytes()));
        assertEquals(0, text.selectNodes("//item", null, null).size());
        assertEquals("", expand("{$//item/@id}"));
    }

    @Test
    public void httpDataShowsLoadingThenRefreshesTheView() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws java.io.IOException {
                InputStream in = XmlTest.class.getResourceAsStream("/data.xml");
                byte[] body = new byte[4096];
                int n = in.read(body);
                exchange.sendResponseHeaders(200, n);
                OutputStream out = exchange.getResponseBody();
                out.write(body, 0, n);
                out.close();
            }
        });
        server.start();
        try {
            data("web", "http://127.0.0.1:" + server.getAddress().getPort() + "/data.xml");
            Listener view = new Listener();
            synchronized (view) {
                assertNull(text.selectNodes("//item", view, null));
                assertEquals(1, view.hidden);
                view.wait(5000);
            }
            assertEquals(1, view.shown);
            Vector items = text.selectNodes("//item", view, null);
            assertEquals(6, items.size());
        } finally {
            server.stop(0);
        }
    }
}
