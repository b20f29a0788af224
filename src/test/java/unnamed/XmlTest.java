/*
 * Tests how an app's elements expand {$...} templates (variables, menu indexes and XPath over XML
 * data) and the integer expression parser behind number variables. Most tests build an app from
 * pipe-separated entries with load or play from Emulator. They then expand templates against an
 * element or read what a TextView shows. The emulator is started once for the class, so every test
 * runs on the same device.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static unnamed.Emulator.await;
import static unnamed.Emulator.load;
import static unnamed.Emulator.play;
import static unnamed.Emulator.step;
import static unnamed.Emulator.view;

import java.io.ByteArrayInputStream;

import org.junit.BeforeClass;
import org.junit.Test;

/** Variables, expressions, templates and XPath over XML data. */
public class XmlTest {
    @BeforeClass
    public static void device() {
        Emulator.start();
    }

    /** The shop's data, and an element to expand templates with. */
    private static Element shop(String... entries) {
        // The shop entry goes ahead of any caller's entries, so paths that name no data source
        // read the shop (the firstData case below).
        String[] all = new String[entries.length + 1];
        all[0] = "XmlData|shop|FileName:resource:/data.xml";
        System.arraycopy(entries, 0, all, 1, entries.length);
        return (Element) load(all).dataById.get("shop");
    }

    private static String expand(Element e, String s) {
        // Passes no context node, so only absolute paths and names resolve; the third argument of
        // expandTemplate carries one, as the relative-path test shows.
        return e.expandTemplate(s, null, null);
    }

    private static String shown(AppContext app, String id) {
        return (String) ((TextView) view(app, id)).lines.elementAt(0);
    }

    @Test
    public void numberVariableTakesAnExpressionAndRefreshesItsTextsButNotAViewLetGo() {
        AppContext app = play("XmlData|shop|FileName:resource:/data.xml", "Var|n|0,0,1,1,0|type:1;value:0",
                "DynamicMenu|m|0,20,40,40,0|name:m;nodeSet:/shop/section/item;cellTextValue:{$n}",
                "Text|t|0,0,100,16,0|TextValue:Total: {$n}");
        VarElement n = (VarElement) app.findElement("n").attributes;
        step(app, "m").stop(); // its view, told of n, is let go
        n.executeVarOp("12", "(2+3)*4");
        assertEquals("Total: 20", shown(app, "t"));
        // With n at 20 the operand is 20 / 2 - 1 = 9, so adding gives 29, and the Text view has
        // re-expanded its template without being asked.
        n.executeVarOp("11", "{$n} / 2 - 1"); // add; the operand reads the variable itself
        assertEquals("Total: 29", shown(app, "t"));
    }

    @Test
    public void expressionRules() {
        // Each pair is an expression and its count. Operators of equal rank go left to right
        // (10-2-3 is 5, 8/4/2 is 1), and * / % bind tighter than + and -. A minus before a number
        // or parenthesis negates it, so 2--3 is 2 minus -3.
        String[][] cases = {
            {"2+3*4", "14"}, {"2*3+4", "10"}, {"10-2-3", "5"}, {"8/4/2", "1"}, {"7%3+1", "2"},
            {"(2+3)*4", "20"}, {"((1+1))*(3-1)", "4"}, {"2*(-3+1)", "-4"},
            {"-(2+3)", "-5"}, {"2*-3", "-6"}, {"2--3", "5"}, {"-2+3", "1"},
        };
        // The expression is the assert message, so a failure names its case; the count is compared
        // as a decimal string.
        for (int i = 0; i < cases.length; i++)
            assertEquals(cases[i][0], cases[i][1], "" + ExpressionParser.parse(cases[i][0]).getCount());
        try {
            ExpressionParser.parse("x+1").getCount();
            fail("x is no number");
        } catch (NumberFormatException expected) {
        }
    }

    @Test
    public void axesAndPredicates() {
        Element e = shop("XmlData|d|");
        assertEquals("Vegetables", expand(e, "{$/shop/section[2]/title}"));               // child, position
        assertEquals("Fruit", expand(e, "{$child::shop/child::section/title/text()}"));   // named axis, text()
        assertEquals(6, e.selectNodes("//item", null, null).size());                       // descendant
        assertEquals(2, e.selectNodes("/shop//title", null, null).size());
        assertEquals("fruit", expand(e, "{$//item[@id='b']/../@id}"));                    // parent, attribute
        assertEquals("2", expand(e, "{$//section[title='Vegetables']/item[3]/@price}"));  // child text
        assertEquals("Cherry", expand(e, "{$//item[3]/.}"));                              // self
        assertEquals("", expand(e, "{$//item[7]}{$//item[@id='z']}{$//item/@colour}"));   // nothing
        assertEquals(0, e.selectNodes("//item[last()]", null, null).size());              // unknown predicate
        XmlData d = (XmlData) e.document.dataById.get("d");
        d.parse(new ByteArrayInputStream("<d><e/><f>x</f>hello<i/></d>".getBytes()));
        assertEquals("hello", expand(e, "{$d:/d/text()}"));                               // its own, not its children's
        d.parse(new ByteArrayInputStream("<d xmlns:n='u'><n:i>p</n:i><i><i>q</i></i></d>".getBytes()));
        assertEquals("p", expand(e, "{$d:/d/n:i}"));                                      // a prefix
        // Counts the outer i and the i inside it; the prefixed n:i is not counted as an i.
        assertEquals(2, e.selectNodes("d://i", null, null).size());                        // a match inside a match
    }

    @Test
    public void relativePathReadsTheContextNodeAndAbsoluteTheData() {
        Element e = shop();
        // Index 1 of the node list is the second item in document order, the banana with id b.
        org.kxml2.kdom.Element banana = (org.kxml2.kdom.Element) e.selectNodes("//item", null, null).elementAt(1);
        // The relative parts read banana's id, text, price and its parent section's title; only
        // the last, absolute part reads from the shop root.
        assertEquals("b Banana 2 Fruit Market",
                e.expandTemplate("{$@id} {$text()} {$@price} {$../title} {$/shop/@name}", null, banana));
    }

    @Test
    public void absolutePathNamesItsDataSource() {
        Element e = shop("XmlData|other|");
        ((XmlData) e.document.dataById.get("other")).parse(new ByteArrayInputStream("<list><item>Other</item></list>".getBytes()));
        assertEquals("Apple", expand(e, "{$//item}"));           // firstData
        assertEquals("Other", expand(e, "{$other://item}"));
        assertEquals("Fennel", expand(e, "{$shop:/shop/section[2]/item[3]}"));
        assertEquals("", expand(e, "{$nothing://item}"));
    }

    @Test
    public void templateNamesVariableMenuPathOrNothingTheInnermostFirst() {
        AppContext app = play("Var|name|0,0,1,1,0|type:0;value:Ann", "DynamicMenu|fruits|0,0,1,1,0|name:fruits",
                "Text|t|0,0,176,16,0|TextValue:{$fruits}");
        Element e = app.findElement("name").attributes;
        DynamicMenu menu = (DynamicMenu) e.document.menuByName.get("fruits");
        menu.setIndex(3);
        String template = "{$name}|{$fruits}|{$/shop/@name}|{$unknown}|{$//item[{$fruits}]/@price}";

        // Without data, the paths and the unknown name expand to empty, while the variable and the
        // menu index still resolve.
        assertEquals("Ann|3|||", expand(e, template)); // no data yet
        app.loadViews(new String[][] {{"XmlData", "shop", "FileName:resource:/data.xml"}});
        // expandVariables replaces only variable names and leaves menu names and paths as written.
        assertEquals("Ann|{$fruits}|{$/shop/@name}|{$unknown}|{$//item[{$fruits}]/@price}", e.expandVariables(template, null));
        // expandIndexes replaces only menu names, including the one nested in the predicate,
        // turning //item[{$fruits}] into //item[3].
        assertEquals("{$name}|3|{$/shop/@name}|{$unknown}|{$//item[3]/@price}", e.expandIndexes(template, null));
        // With the shop loaded the path parts resolve, and the nested index now selects an item
        // whose price is 4.
        assertEquals("Ann|3|Market||4", expand(e, template));
        menu.setIndex(4);
        assertEquals("4", shown(app, "t"));
    }

    @Test
    public void malformedXmlGivesAnEmptyResult() {
        XmlData bad = (XmlData) load("XmlData|bad|").dataById.get("bad");
        bad.parse(new ByteArrayInputStream("<shop><item id='a'/><item id=".getBytes()));
        // A parse fault keeps no partial tree: selectNodes gives null, not the one complete item.
        assertNull("no document, not the part before the fault", bad.selectNodes("//item", null, null));
        assertEquals("", expand(bad, "{$//item/@id}"));
    }

    @Test
    public void httpDataShowsLoadingThenRefreshesTheView() throws Exception {
        AppContext app = play("XmlData|web|FileName:" + Emulator.serve("/data.xml", "text/xml"),
                "Text|t|0,0,176,16,0|TextValue:{$/shop/@name}");
        TextView v = (TextView) view(app, "t");
        // The view is disposed while the served data loads; the test waits until it is not, then
        // reads what it shows.
        assertTrue("Loading...", v.disposed);
        await(app, () -> !v.disposed);
        assertEquals("Market", shown(app, "t"));
    }
}
