/*
 * Runs the real MIDlet in MicroEmulator's headless mode with phone.PhoneFileSystem as the file
 * system. The tests write files under the tvtest folder and reach them through the file list as a
 * user would. They call keyPressed, keyRepeated and commandAction directly and read cvsTextView's
 * fields, such as lines, topOffset and markOffset, to check what is shown. All tests share one
 * MIDlet and one viewer, so each starts with show(), which first climbs back to the roots from
 * wherever the last test left the list.
 */
package filemanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts the MIDlet in MicroEmulator, headless, and drives the viewer as a user does. */
public class TextViewTest {
    /**
     * MicroEmulator serves the root c/ from this folder's parent, which is why show() chooses "c/"
     * and then "tvtest/".
     */
    static final File DIR = new File(System.getProperty("user.home"), ".microemulator/filesystem/c/tvtest");
    /**
     * The UTF-8 byte order mark: the viewer takes files starting with it as UTF-8, and saved
     * offsets are counted after its 3 bytes.
     */
    static final byte[] BOM = { (byte) 0xef, (byte) 0xbb, (byte) 0xbf };
    static main midlet;
    static Displayable firstScreen;

    @BeforeClass
    public static void startMidlet() throws Exception {
        DIR.mkdirs();
        System.setProperty("java.awt.headless", "true");
        // --appclassloader system loads the MIDlet with the test's own class loader, so the cast
        // to main below can succeed; --impl installs phone.PhoneFileSystem.
        Headless.main(new String[] { "--appclassloader", "system", "--impl", "phone.PhoneFileSystem", "filemanager.main" });
        midlet = (main) MIDletBridge.getCurrentMIDlet();
        // Kept before any test runs, for the first test's check that the app opens on the file
        // list.
        firstScreen = current();
    }

    @AfterClass
    public static void removeFiles() {
        for (File file : DIR.listFiles())
            file.delete();
        DIR.delete();
    }

    // what the display shows once the events queued before are handled
    static Displayable current() throws Exception {
        CountDownLatch handled = new CountDownLatch(1);
        main.dsp.callSerially(handled::countDown);
        // If the queue is not reached within 10 seconds the wait ends anyway; await's result is
        // not checked, so the screen of that moment is returned.
        handled.await(10, TimeUnit.SECONDS);
        return main.dsp.getCurrent();
    }

    static byte[] withBom(String text) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(BOM);
        out.write(text.getBytes("UTF-8"));
        return out.toByteArray();
    }

    static String numbered(int count) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < count; i++)
            text.append("line ").append(i).append('\n');
        return text.toString();
    }

    static String page(cvsTextView view) {
        StringBuilder text = new StringBuilder();
        // Null rows below the end of the text count as empty, so two pages compare equal whenever
        // they show the same text.
        for (String line : view.lines)
            text.append(line == null ? "" : line);
        return text.toString();
    }

    static java.util.List<String> items() {
        List list = (List) main.FileSelect;
        java.util.List<String> items = new java.util.ArrayList<>();
        for (int i = 0; i < list.size(); i++)
            items.add(list.getString(i));
        return items;
    }

    static void choose(String item) {
        ((List) main.FileSelect).setSelectedIndex(items().indexOf(item), true);
        midlet.commandAction(List.SELECT_COMMAND, main.FileSelect);
    }

    static File file(String name) {
        return new File(DIR, name);
    }

    // writes the file, then chooses it in the file list from the roots
    static cvsTextView show(String name, byte[] content) throws Exception {
        Files.write(file(name).toPath(), content);
        // Up to five ".." steps reach the roots from the folder the last test left, since the
        // roots are the one listing without "..".
        for (int up = 0; up < 5 && items().contains(".."); up++)
            choose("..");
        choose("c/");
        choose("tvtest/");
        choose(name);
        // main.commandAction made the viewer current; current() waits until the display actually
        // shows it.
        return (cvsTextView) current();
    }

    @Test
    public void startListsFoldersAndOpensTheChosenFile() throws Exception {
        assertSame(main.FileSelect, firstScreen);
        cvsTextView view = show("start.txt", "first line\nsecond\n".getBytes("windows-1251"));
        assertEquals("start.txt", view.title);
        assertEquals("first line\n", view.lines[0]);
        assertEquals("second\n", view.lines[1]);
        // -7 is used as the right soft key, which closes the viewer back to the tvtest folder's
        // listing.
        view.keyPressed(-7);
        assertEquals("..", items().get(0));
        assertTrue(items().contains("start.txt"));
        choose("..");
        assertEquals("..", items().get(0));
        assertTrue(items().contains("tvtest/"));
        choose("..");
        assertTrue(items().contains("c/"));
        assertFalse(items().contains(".."));
        // An empty file must open, take the star key and paint without an exception; nothing else
        // is checked for it.
        view = show("nothing.txt", new byte[0]);
        view.keyPressed(Canvas.KEY_STAR);
        // The viewer is painted onto an off-screen image of its own size, so paint runs without a
        // real screen.
        view.paint(Image.createImage(view.viewWidth, view.viewHeight).getGraphics());
    }

    @Test
    public void showsUtf8AndWindows1251TextWrappedAtTheLastSpaceThatFits() throws Exception {
        cvsTextView view = show("utf8.txt", withBom("Привет, мир – €5\nЁж\n"));
        assertEquals("UTF-8", view.fileEncoding);
        assertEquals("Привет, мир – €5\n", view.lines[0]);
        String text = "Съешь же ещё этих мягких французских булок, да выпей чаю. Широкая электрификация южных губерний.";
        view = show("cp1251.txt", text.getBytes("windows-1251"));
        assertEquals("windows-1251", view.fileEncoding);
        assertEquals(text, page(view));
        // limit, viewWidth - 7, is the width every wrapped line is checked against.
        int limit = view.viewWidth - 7;
        // Every row but the last filled one must end in a space, be narrower than limit, and
        // become at least limit wide once the next row's first word is added, which is wrapping at
        // the last space that fits.
        for (int i = 0; view.lines[i + 1] != null; i++) {
            String line = view.lines[i], next = view.lines[i + 1];
            assertTrue(line.endsWith(" "));
            assertTrue(view.font.stringWidth(line) < limit);
            // Appending a space makes indexOf find the length of next's first word even when next
            // has no space.
            assertTrue(view.font.stringWidth(line + next.substring(0, (next + " ").indexOf(' '))) >= limit);
        }
    }

    @Test
    public void downAnd8ScrollALineUpAnd2ComeBack() throws Exception {
        cvsTextView view = show("scroll.txt", numbered(100).getBytes("windows-1251"));
        String first = page(view);
        // view.keyDown and KEY_NUM8 each move the top down one line.
        view.keyPressed(view.keyDown);
        assertEquals("line 1\n", view.lines[0]);
        view.keyPressed(Canvas.KEY_NUM8);
        assertEquals("line 2\n", view.lines[0]);
        assertEquals("line " + (view.lines.length + 1) + "\n", view.lines[view.lines.length - 1]);
        view.keyPressed(view.keyUp);
        view.keyPressed(Canvas.KEY_NUM2);
        assertEquals(first, page(view));
        // keyRepeated, sent while a key is held, must scroll just as keyPressed does.
        view.keyRepeated(view.keyDown);
        view.keyRepeated(Canvas.KEY_NUM8);
        assertEquals("line 2\n", view.lines[0]);
        view.keyRepeated(view.keyUp);
        view.keyRepeated(Canvas.KEY_NUM2);
        assertEquals(first, page(view));
    }

    @Test
    public void rightAnd6PageOnLeftAnd4PageBack() throws Exception {
        cvsTextView view = show("page.txt", numbered(100).getBytes("windows-1251"));
        // Each text line fits one row, so a page forward starts exactly at line rows.
        int rows = view.lines.length;
        view.keyPressed(view.keyRight);
        assertEquals("line " + rows + "\n", view.lines[0]);
        view.keyPressed(Canvas.KEY_NUM6);
        assertEquals("line " + 2 * rows + "\n", view.lines[0]);
        view.keyPressed(view.keyLeft);
        assertEquals("line " + rows + "\n", view.lines[0]);
        view.keyPressed(Canvas.KEY_NUM4);
        assertEquals("line 0\n", view.lines[0]);
        // Repeats page as presses do: from the top, two pages forward and one back leave line rows
        // at the top.
        view.keyRepeated(Canvas.KEY_NUM6);
        view.keyRepeated(view.keyRight);
        view.keyRepeated(view.keyLeft);
        assertEquals("line " + rows + "\n", view.lines[0]);
    }

    @Test
    public void poundSwitchesFullScreenFromTheSameTop() throws Exception {
        cvsTextView view = show("full.txt", numbered(100).getBytes("windows-1251"));
        view.keyPressed(view.keyDown);
        int rows = view.lines.length;
        view.keyPressed(Canvas.KEY_POUND);
        assertTrue(view.fullScreen);
        assertTrue(view.lines.length > rows);
        assertEquals("line 1\n", view.lines[0]);
        assertEquals("line " + view.lines.length + "\n", view.lines[view.lines.length - 1]);
        view.keyPressed(Canvas.KEY_POUND);
        assertFalse(view.fullScreen);
        assertEquals(rows, view.lines.length);
        assertEquals("line 1\n", view.lines[0]);
    }

    @Test
    public void starSetsTheMarkAtTheTopAndClearsIt() throws Exception {
        cvsTextView view = show("mark.txt", numbered(100).getBytes("windows-1251"));
        view.keyPressed(view.keyDown);
        view.keyPressed(Canvas.KEY_STAR);
        assertEquals(7, view.markOffset);
        view.keyPressed(Canvas.KEY_STAR);
        assertEquals(-1, view.markOffset);
    }

    @Test
    public void leftSoftKeyEditsThePageAndCancelLeavesTheFile() throws Exception {
        byte[] content = numbered(100).getBytes("windows-1251");
        cvsTextView view = show("cancel.txt", content);
        // -6 is used as the left soft key, which opens a TextBox holding the page's text.
        view.keyPressed(-6);
        TextBox box = (TextBox) current();
        assertEquals(page(view), box.getString());
        // Clear empties the box, and Cancel then returns to the viewer without writing, so the
        // file's bytes stay as they were.
        view.commandAction(view.cmdClear, box);
        assertEquals("", box.getString());
        view.commandAction(view.cmdCancel, box);
        assertSame(view, current());
        assertArrayEquals(content, Files.readAllBytes(file("cancel.txt").toPath()));
    }

    @Test
    public void saveWritesTheMarkedRangeInPlace() throws Exception {
        // more than 64 KiB after the range, so a longer text moves the tail block by block
        cvsTextView view = show("save.txt", withBom(numbered(8000)));
        view.keyPressed(view.keyDown);
        // topOffset is counted after the byte order mark, hence the 3 added when the expected file
        // is built.
        int start = view.topOffset;
        for (int edit = 0; edit < 3; edit++) {
            // The edited range runs from the mark set at the top (start) to bottomOffset, the end
            // of the page at that moment.
            int end = view.bottomOffset;
            view.keyPressed(Canvas.KEY_STAR);
            view.keyPressed(-6);
            TextBox box = (TextBox) current();
            // The first edit shortens the range to one line and the second lengthens it by a line.
            // The third upper-cases it, which keeps each character's byte count here, so the tail
            // after the range moves back, then forward, then stays put.
            String text = new String[] { "Жук\n", box.getString() + "Ещё\n", box.getString().toUpperCase() }[edit];
            byte[] old = Files.readAllBytes(file("save.txt").toPath());
            ByteArrayOutputStream expected = new ByteArrayOutputStream();
            // Expected bytes: the old file up to the range, the new text in UTF-8, then the old
            // file from the range's end on.
            expected.write(old, 0, 3 + start);
            expected.write(text.getBytes("UTF-8"));
            expected.write(old, 3 + end, old.length - 3 - end);
            box.setString(text);
            view.commandAction(view.cmdSave, box);
            assertArrayEquals(expected.toByteArray(), Files.readAllBytes(file("save.txt").toPath()));
            assertSame(view, current());
            // After a save the top stays where the range began, and the first row shows the new
            // text's first line.
            assertEquals(start, view.topOffset);
            assertEquals(text.substring(0, text.indexOf('\n') + 1), view.lines[0]);
        }
        view = show("gone.txt", numbered(3).getBytes("windows-1251"));
        view.keyPressed(-6);
        TextBox box = (TextBox) current();
        // The file is deleted while its editor is open, so the save fails: an Alert must show, and
        // the viewer must still hold the box in editBox.
        file("gone.txt").delete();
        view.commandAction(view.cmdSave, box);
        assertTrue(current() instanceof Alert);
        assertSame(box, view.editBox);
    }

    @Test
    public void rightSoftKeyGoesBackToWaitingPreviousOrTheFileList() throws Exception {
        byte[] content = numbered(3).getBytes("windows-1251");
        cvsTextView view = show("back.txt", content);
        view.keyPressed(-7);
        assertSame(main.FileSelect, current());
        assertNull(view.textStream);
        view = show("back.txt", content);
        Displayable previous = new Form("previous");
        // When previous is set, the right soft key returns to that screen instead of the file
        // list, and then clears it.
        view.previous = previous;
        view.keyPressed(-7);
        assertSame(previous, current());
        assertNull(view.previous);
        view = show("back.txt", content);
        view.previous = previous;
        // With waiting set, -8 must show cvsWait and clear the flag.
        view.waiting = true;
        view.keyPressed(-8);
        assertTrue(current() instanceof cvsWait);
        assertFalse(view.waiting);
    }

    @Test
    public void aStreamIsShownReadOnly() throws Exception {
        cvsTextView view = show("stream.txt", numbered(3).getBytes("windows-1251"));
        // open() with a bare stream and no file behind it leaves the view read-only, so -6 opens
        // no editor.
        view.open(new ByteArrayInputStream("Только чтение\n".getBytes("UTF-8")), "UTF-8");
        assertEquals("Только чтение\n", view.lines[0]);
        view.keyPressed(-6);
        assertSame(view, current());
    }

    @Test
    public void openFileShowsJarResourcesAndNothingForAMissingFile() throws Exception {
        cvsTextView view = show("res.txt", numbered(3).getBytes("windows-1251"));
        // A "res:" path opens a JAR resource, and the title is the part after the last slash.
        view.openFile("res:/icons.png");
        assertEquals("icons.png", view.title);
        // The PNG signature starts with byte 0x89, which is U+2030 in a single-byte encoding such
        // as windows-1251, so the resource was read byte by byte as text.
        assertTrue(view.lines[0].startsWith("\u2030PNG"));
        view = show("res.txt", numbered(3).getBytes("windows-1251"));
        // The viewer is closed and then put back on the display by hand, so the missing file is
        // opened while the viewer is current; that open must leave no stream and let -6 open no
        // editor.
        view.keyPressed(-7);
        main.dsp.setCurrent(view);
        view.openFile("c/tvtest/missing.txt");
        assertNull(view.textStream);
        view.keyPressed(-6);
        assertSame(view, current());
    }

    @Test
    public void anEmptyMarkedRangeOpensNoEditor() throws Exception {
        cvsTextView view = show("empty.txt", numbered(100).getBytes("windows-1251"));
        // Page forward, set the mark at that top, then page back: the mark lies below the new top,
        // so the range is empty, no editor opens and the mark is dropped.
        view.keyPressed(view.keyRight);
        view.keyPressed(Canvas.KEY_STAR);
        view.keyPressed(view.keyLeft);
        view.keyPressed(-6);
        assertSame(view, current());
        assertEquals(-1, view.markOffset);
    }

    @Test
    public void utf8CutsAfterMultiByteCharactersScrollBackToTheSameLines() throws Exception {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 100; i++)
            text.append("слово ");
        cvsTextView view = show("cut.txt", withBom(text.toString()));
        String first = page(view);
        // The page must be the exact start of the text, with no character lost or doubled at the
        // cuts.
        assertTrue(text.toString().startsWith(first));
        assertTrue(view.lines[1].startsWith("слово "));
        for (int i = 0; i < 3; i++)
            view.keyPressed(view.keyDown);
        for (int i = 0; i < 3; i++)
            view.keyPressed(view.keyUp);
        assertEquals(first, page(view));
    }

    @Test
    public void pagingBackSeeksPastTheReadWindow() throws Exception {
        cvsTextView view = show("window.txt", numbered(1000).getBytes("windows-1251"));
        String first = page(view);
        int pages = 0;
        // Pages forward until the top is at least two bufferSize lengths in, so paging back must
        // reach bytes well before the bytes just read; pages < 100 ends the loop if the top stops
        // moving.
        for (; pages < 100 && view.topOffset < 2 * cvsTextView.bufferSize; pages++)
            view.keyPressed(view.keyRight);
        assertTrue(view.topOffset >= 2 * cvsTextView.bufferSize);
        for (; pages > 0; pages--)
            view.keyPressed(view.keyLeft);
        assertEquals(first, page(view));
    }
}
