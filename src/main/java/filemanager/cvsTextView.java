/*
 * Shows a text file one screen at a time and lets a byte range of it be edited and written back
 * into the file. Rows come from readForward and readBackward, which cut text at the view width,
 * and fillLines, the scroll methods and the paging methods keep the rows, their start offsets,
 * topOffset and bottomOffset in step. openFile picks the encoding from a UTF-8 byte order mark and
 * hands the stream to open. The left soft key passes a byte range to edit, and saveEdit moves the
 * file tail before it writes the new text and reopens the view at the edit.
 */
package filemanager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.Ticker;

import unnamed.ab;
import unnamed.ag;
import unnamed.ai;
import unnamed.aq;
import unnamed.av;
import unnamed.e;
import unnamed.f;
import unnamed.m;

/** Text viewer.
 */
public class cvsTextView extends m implements CommandListener {
    /**
     * Screen to return to on the right soft key when set; it is cleared once used.
     */
    public Displayable previous;

    /**
     * Null when no file is open. Between calls its position rests at bottomOffset, because
     * scrollDown and pageDown read on from there without a seek.
     */
    public e textStream = null;
    /**
     * Stepped with next and previous by the row readers; a char of 0xffff ends any row being read.
     */
    public ab charReader = null;
    // used for edit file
    public aq fileHandle = null; 
    /**
     * Set only for files opened through a FileConnection; while it is null the left soft key does
     * not edit and the footer shows no dots.
     */
    public av fileAccess = null;
    /**
     * Passed to the e constructor and also added to the text length as the edit box capacity.
     */
    public static int bufferSize = 2048;
    
    /**
     * Set by detectBom to UTF-8 or windows-1251; the row readers compare it with "UTF-8" to choose
     * how to step over cut chars.
     */
    public String fileEncoding;

    /**
     * Byte offset of the first shown row and of the point just past the last one, copied from
     * lineOffsets[0] and lineOffsets[linesPerPage].
     */
    public int topOffset, bottomOffset;
    
    // text view

    public String title;

    /**
     * Rows on one page; lines holds this many and lineOffsets one more, and both arrays are
     * reallocated whenever it changes.
     */
    private int linesPerPage;
    /**
     * Canvas size read once in the constructor.
     */
    public int viewWidth, viewHeight;
    public Font font;
    /**
     * paint steps rows by lineHeight + 1 pixels.
     */
    public int lineHeight;

    /**
     * Its width(char) values are summed by the row readers against the row limit.
     */
    public ai charMeter;

    /**
     * A null entry is a row past the end of the text and is not drawn.
     */
    public String[] lines = null;
    /**
     * Byte offset where each row starts; the extra last entry is where the row after the page
     * starts.
     */
    public int lineOffsets[];

    /**
     * Passed to every page fill and scroll; when true, a row cut at the width ends at its last
     * space.
     */
    public boolean wrapWords = true;
    public boolean fullScreen;
    public int headerHeight, footerHeight;
    /**
     * Set by the star key to topOffset, or -1 when no mark is set; the selection runs between it
     * and bottomOffset in either order.
     */
    public int markOffset;

    // text edit

    public int editStart, editEnd;
    /**
     * saveEdit measures its byte length to know how many file bytes the new text replaces.
     */
    public String selectedText = null;

    /**
     * Non-null while an edit is open; saveEdit and cancelEdit do nothing when it is null.
     */
    public TextBox editBox;
    /**
     * Commands of the edit box, handled in commandAction.
     */
    public Command cmdCancel = new Command(Locale.labels[13], Command.BACK, 2);
    public Command cmdClear = new Command(Locale.labels[21], Command.ITEM, 3);
    public Command cmdSave = new Command(Locale.labels[20], Command.ITEM, 1);

    /**
     * When true, the right soft key shows cvsWait instead of going back, and clears this flag.
     */
    public boolean waiting;

    public cvsTextView() {
        Command cmdKeyWrap = new Command(Locale.labels[18], Command.ITEM, 2);
        Command cmdKeyUnwrap = new Command(Locale.labels[19], Command.BACK, 1);
        waiting = false;

        setFullScreenMode(true);

        viewWidth = getWidth();
        viewHeight = this.getHeight();
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        lineHeight = font.getHeight();
        charMeter = ai.forFont(font);
        // A first page size with a fixed 30-pixel margin; setFullScreen below replaces it and the
        // arrays.
        linesPerPage = (viewHeight - 30) / font.getHeight() - 1;

        lines = new String[linesPerPage];
        lineOffsets = new int[linesPerPage + 1];

        markOffset = -1;
        textStream = null;
        charReader = null;
        fileAccess = null;
        fileHandle = null;

        // fullScreen is forced to true so that setFullScreen(false) passes its change check and
        // sets the header, footer and page size.
        fullScreen = true;
        setFullScreen(false);
    }

    public final void setFullScreen(boolean b) {
        if(fullScreen != b) {
            fullScreen = b;
            if(!fullScreen) {
                headerHeight = 20;
                footerHeight = 8;
            } else {
                footerHeight = headerHeight = 0;
            }
            // Example: a 320-pixel view with header 20, footer 8 and a 14-pixel font gives (320 -
            // 20 - 8 - 2) / 14 - 1 = 20 - 1 = 19 rows.
            linesPerPage = (viewHeight - headerHeight - footerHeight - 2) / font.getHeight() - 1;
            lines = new String[linesPerPage];
            lineOffsets = new int[linesPerPage + 1];

            // The arrays were just replaced, so the page is read again from topOffset; with no
            // stream open only a repaint follows.
            if(textStream != null) {
                try {
                    textStream.seek(topOffset);
                    fillLines(wrapWords);
                } catch(IOException e) { }
            }
            repaint();
        }
    }

    /**
     * Opens with no file handles, so fileAccess stays null and editing is off.
     */
    public final boolean open(InputStream inputStream, String fileEncoding) {
        return open(inputStream, fileEncoding, null, null);
    }

    /**
     * Resets the mark and page, closes any earlier stream, then reads the first page from the
     * start of inputStream; false if building the readers or filling throws.
     */
    public final boolean open(InputStream inputStream, String fileEncoding, aq fileHandle, av fileAccess) {
        markOffset = -1;
        clearLines();
        // Runs before the new handles are stored, so closeStream closes the earlier fileHandle,
        // not the new one.
        if(textStream != null)
            closeStream();
        this.fileHandle = fileHandle;
        this.fileAccess = fileAccess;
        try {
            textStream = new e(bufferSize, inputStream);
            charReader = new ab(textStream, fileEncoding);
            this.fileEncoding = fileEncoding;

            fillLines(wrapWords);
            return true;
        } catch(Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns how many bytes the stream was moved past: 3 when the first three bytes are EF BB BF
     * and the encoding becomes UTF-8, else 0 with windows-1251.
     */
    public final int detectBom(InputStream fi) throws IOException {
        int skipBytes = 0;
        fileEncoding = "windows-1251";
        // The mark lets reset put back the three bytes read when they do not match, so the text
        // starts at byte 0.
        fi.mark(10);
        if(fi.available() >= 3) {
            int a, b, c;
            a = fi.read();
            b = fi.read();
            c = fi.read();
            if((a == 0xef) && (b == 0xbb) && (c == 0xbf)) {
                fileEncoding = "UTF-8";
                skipBytes = 3;
            } else
                fi.reset();
        } else
            fi.reset();

        return skipBytes;
    }

    /**
     * The title is the part after the last slash. Names that filesystem.resourceIndex finds are
     * read as resources with no edit handles; others open through a FileConnection and become
     * editable.
     */
    public final void openFile(String fileName) {
        title = fileName.substring(fileName.lastIndexOf('/') + 1);
        try {
            int filesystemNameIndex;
            if((filesystemNameIndex = filesystem.resourceIndex(fileName)) >= 0) {
                InputStream fi = filesystem.openResource(fileName.substring(filesystemNameIndex));
                detectBom(fi);
                open(fi, fileEncoding);
            } else {
                FileConnection fileConnection = (FileConnection) Connector.open("file:///" + fileName);
                InputStream fi = fileConnection.openInputStream();
                int skipBytes = detectBom(fi);
                // The skip count from detectBom goes to av together with the connection.
                open(fi, fileEncoding, new aq(fileConnection), new av(fileConnection, skipBytes));
            }
        } catch(Exception e) {
            // Exceptions are printed unless filesystem.noFileConnection() is true, in which case
            // they are dropped.
            if(filesystem.noFileConnection())
                return;
            System.out.println("Exception with message: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when no stream is open; the page arrays keep their old rows.
     */
    public final void closeStream() {
        if(textStream != null) {
            try {
                textStream.close();
            } catch(IOException e) {
                e.printStackTrace();
            }
            if(fileHandle != null)
                fileHandle.close();
            textStream = null;
            charReader = null;
        }
    }

    /**
     * Reads one row from the current position, appending chars but not carriage returns (13),
     * until a line feed, 0xffff, or the summed width reaching viewWidth - 7. Returns null at the
     * end of the stream or on an IOException.
     */
    public final String readForward(boolean wordWrap) {
        String retString = "";
        int rtWidth = viewWidth - 7;

        int spaceWidth = 0;
        char s = 0xffff;
        // -1 until a space is read, then the number of chars read after the last space.
        int spaceCount = -1;
        int cutSpaces = 0;
        int curWidth = 0;

        try {
            if((textStream == null) || (textStream.available() <= 0))
                return null;
            while(true) {
                s = charReader.next();
                if((s != 0xffff) && (s != 13)) {
                    retString += s;
                    curWidth += charMeter.width(s);
                }
                // A line feed or the end leaves the row whole, so wrapping is turned off for it.
                if((s == 0xffff) || (s == '\n')) {
                    wordWrap = false;
                    break;
                }
                if(s == ' ')
                    spaceCount = 0;
                else if(spaceCount >= 0)
                    spaceCount++;
                if(curWidth >= rtWidth)
                    break;
            }
            // Example with wrapping: a row that fills at "hello wor" has spaceCount 3, so "wor" is
            // cut and read again as the next row's start. With no space, a row whose last char
            // went past the width loses just that char.
            if(wordWrap && (spaceCount >= 0))
                cutSpaces = spaceCount;
            else if((curWidth > rtWidth) && (s != ' '))
                cutSpaces = 1;

            if(cutSpaces > 0) {
                retString = retString.substring(0, retString.length() - cutSpaces);
                // In UTF-8 a char may span more than one byte, so each cut char is stepped back
                // through charReader; any other encoding moves the position back one byte per cut
                // char.
                if(fileEncoding.compareTo("UTF-8") == 0) {
                    for(int bytesSkipped = 0; bytesSkipped < cutSpaces; bytesSkipped++)
                        charReader.previous();
                } else {
                    int streamPos = textStream.position();
                    streamPos -= cutSpaces;
                    textStream.seek(streamPos);
                }
            }

        } catch(IOException e) {
            return null;
        }
        return retString;
    }

    /**
     * Builds the row that ends at the current position by prepending chars from previous(),
     * stopping at the line feed before it, at 0xffff, or at the width limit. Leaves the position
     * at the row's start; returns null at position 0.
     */
    public final String readBackward(boolean wordWrap) {
        String retString = "";
        int rtWidth = viewWidth - 7;

        int spaceWidth = 0;
        char s = 0xffff;
        int spaceCount = -1;
        int cutSpaces = 0;
        int curWidth = 0;

        try {
            if((textStream == null) || (textStream.position() <= 0))
                return null;
            while(true) {
                s = charReader.previous();
                if((s != 0xffff) && (s != 13)) {
                    retString = s + retString;
                    curWidth += charMeter.width(s);
                }
                // The length check lets the line feed just before the start join the row as its
                // last char, so stepping back from a row start reads the whole line before it.
                if((s == 0xffff) || ((s == '\n') && (retString.length() > 1))) {
                    wordWrap = false;
                    break;
                }
                // A space sets the count to 1 and each earlier char adds one, so it covers the
                // partial word at the front and its space. Example: reading back "c def gh" gives
                // 2, and the row becomes "def gh".
                if(s == ' ')
                    spaceCount = 1;
                else if(s == '\n')
                    spaceCount = 0;
                else if(spaceCount >= 0)
                    spaceCount++;
                if(curWidth >= rtWidth)
                    break;
            }
            // The length check keeps the cut from emptying the row.
            if(wordWrap && (spaceCount >= 0) && (retString.length() > spaceCount))
                cutSpaces = spaceCount;
            else if(((curWidth > rtWidth) && (s != ' ')) || ((s == '\n') && (retString.length() > 1)))
                cutSpaces = 1;

            if(cutSpaces > 0) {
                retString = retString.substring(cutSpaces, retString.length());
                // Mirrors readForward: the cut chars are stepped forward again so the position
                // sits at the new row start.
                if(fileEncoding.compareTo("UTF-8") == 0) {
                    for(int bytesSkipped = 0; bytesSkipped < cutSpaces; bytesSkipped++)
                        charReader.next();
                } else {
                    int streamPos = textStream.position();
                    streamPos += cutSpaces;
                    textStream.seek(streamPos);
                }
            }

        } catch(IOException e) {
            return null;
        }
        return retString;
    }

    /**
     * Rows past the end come back null and leave the position unchanged, so their offsets all
     * equal the end. Leaves the position at the new bottomOffset.
     */
    public final void fillLines(boolean wordWrap) {
        int i;
        try {
            for(i = 0; i < linesPerPage; i++) {
                lineOffsets[i] = textStream.position();
                lines[i] = readForward(wordWrap);
            }
            lineOffsets[linesPerPage] = textStream.position();
            topOffset = lineOffsets[0];
            bottomOffset = lineOffsets[linesPerPage];
        } catch(IOException e) {
            e.printStackTrace();
        }
    }

    public final void clearLines() {
        int i;
        for(i = 0; i < linesPerPage; i++) {
            lineOffsets[i] = 0;
            lines[i] = null;
        }
        lineOffsets[linesPerPage] = 0;
    }

    /**
     * Shifts the rows down one and reads the row ending at topOffset backward; readBackward leaves
     * the position at its start, the new top, and the position is then put back at bottomOffset.
     */
    public final void scrollUp() {
        int i;
        try {
            if(topOffset > 0) {
                textStream.seek(topOffset);

                // The last row drops off, so the page end becomes where that row started.
                bottomOffset = lineOffsets[linesPerPage] = lineOffsets[linesPerPage - 1];
                for(i = linesPerPage - 1; i > 0; i--) {
                    lines[i] = lines[i - 1];
                    lineOffsets[i] = lineOffsets[i - 1];
                }
                lines[0] = readBackward(wrapWords);
                lineOffsets[0] = textStream.position();
                topOffset = lineOffsets[0];
                textStream.seek(bottomOffset);
            }
        } catch(IOException e) {
        }
    }

    /**
     * Acts only while the page end is before textStream.size; reads the new last row forward from
     * the current position, the old bottomOffset.
     */
    public final void scrollDown() {
        int i;
        try {
            if(bottomOffset < textStream.size) {
                topOffset = lineOffsets[1];
                for(i = 0; i < linesPerPage - 1; i++) {
                    lines[i] = lines[i + 1];
                    lineOffsets[i] = lineOffsets[i + 1];
                }
                lineOffsets[linesPerPage - 1] = lineOffsets[linesPerPage];
                lines[linesPerPage - 1] = readForward(wrapWords);
                lineOffsets[linesPerPage] = textStream.position();
                bottomOffset = lineOffsets[linesPerPage];
            }
        } catch(IOException e) {
        }
    }

    /**
     * Steps back linesPerPage rows from the top with wrapping off, discarding their text, then
     * refills forward from there; at byte 0 readBackward returns null and the position stays.
     */
    public final void pageUp() {
        int i;
        try {
            textStream.seek(topOffset);
            for(i = 0; i < linesPerPage; i++)
                readBackward(false);
            fillLines(wrapWords);
        } catch(IOException e) {
        }
    }

    /**
     * The current position is bottomOffset, so the next page starts at the old page end.
     */
    public final void pageDown() {
        if(bottomOffset < textStream.size)
            fillLines(wrapWords);
    }

    /**
     * Decodes the bytes from start to end into selectedText and shows them in a TextBox that may
     * grow by bufferSize chars; on any exception the edit is dropped and the viewer stays.
     */
    public final void edit(int start, int end) {
        editStart = start;
        editEnd = end;
        try {
            textStream.seek(editStart);
            byte[] editTextBuffer = new byte[editEnd - editStart];
            // Decodes only as many bytes as read reports.
            selectedText = f.decode(editTextBuffer, 0, textStream.read(editTextBuffer), fileEncoding);
            // The read ends at editEnd, which lies past the page end when the mark does, so the
            // position goes back to the page end, where scrollDown and pageDown read on.
            textStream.seek(bottomOffset);
        } catch(Exception e) {
            selectedText = null;
            return;
        }

        editBox = new TextBox(title, selectedText, selectedText.length() + bufferSize, 
            TextField.ANY);

        editBox.addCommand(cmdCancel);
        editBox.addCommand(cmdSave);
        editBox.addCommand(cmdClear);

        editBox.setCommandListener(this);
        // The ticker shows the encoding the text will be written back in.
        editBox.setTicker(new Ticker(fileEncoding));
        main.dsp.setCurrent(editBox);
    }

    // shifts the rest of the file to fit the edited text, then writes the text in place; false if
    // it was not saved
    public final boolean saveEdit() {
        if(editBox == null)
            return false;

        String newText = editBox.getString();
        int fileSize, newFileSize, deleteSize, insertSize;
        int replaceBlockCount, blockIndex;
        int streamSize;
        int readBytes;

        try {
            // Both sizes are bytes in the file encoding: what the old text took and what the new
            // text needs.
            fileSize = f.byteLength(selectedText, fileEncoding);
            newFileSize = f.byteLength(newText, fileEncoding);
        } catch(UnsupportedEncodingException e) {
            return false;
        }

        try {
            textStream.close();
            InputStream fi = fileAccess.openInputStream();
            int writeOffset;
            streamSize = fi.available();
            // The mark spans the whole stream so reset can return to byte 0 before each block.
            fi.mark(fi.available() + 256);
            // The input now sits at the tail, the first byte after the edited range.
            fi.skip(editStart + fileSize);

            // Shrinking: the tail is copied in 64 KiB reads to start right after the new text,
            // then the file is cut. Example: a 1000-byte file with 200 bytes edited down to 150 is
            // truncated to 1000 + 150 - 200 = 950.
            if(newFileSize < fileSize) {
                byte[] ch = new byte[65536];
                OutputStream fo = fileAccess.openOutputStream(editStart + newFileSize);
                while(fi.available() > 0)
                    fo.write(ch, 0, fi.read(ch));
                fo.close();
                fi.close();
                fileAccess.truncate(streamSize + newFileSize - fileSize);
            } else if(newFileSize > fileSize) {
                streamSize = fi.available();
                byte[] ch = new byte[65536];
                // Ceiling division: a 70000-byte tail gives 2 blocks, at 0 and 65536 past the tail
                // start.
                replaceBlockCount = (streamSize + 65536 - 1) / 65536;
                for(blockIndex = replaceBlockCount - 1, readBytes = 0; blockIndex >= 0; --blockIndex) {
                    fi.reset();
                    fi.skip(editStart + fileSize + blockIndex * 65536);
                    readBytes = fi.read(ch);
                    OutputStream fo = fileAccess.openOutputStream(editStart + newFileSize + blockIndex * 65536);
                    fo.write(ch, 0, readBytes);
                    fo.close();
                }
                fi.close();
            } else
                fi.close();
            // With the tail moved, the new text fills exactly newFileSize bytes from editStart.
            OutputStream fo = fileAccess.openOutputStream(editStart);
            fo.write(f.encode(newText, fileEncoding));
            fo.close();
            writeOffset = editStart;

            // Clearing textStream keeps open from calling closeStream, which would also close
            // fileHandle, still in use.
            textStream = null;
            open(fileAccess.openInputStream(), fileEncoding, fileHandle, fileAccess);
            // The page is refilled from the edit start, so the edited text is shown at the top.
            textStream.seek(writeOffset);
            fillLines(wrapWords);
        } catch(IOException e) {
            e.printStackTrace();
            // The text stream was closed above, so the file is opened again at the edit. An alert
            // shows the error over the edit box, which keeps the new text.
            try {
                InputStream fi = fileAccess.openInputStream();
                textStream = null;
                open(fi, fileEncoding, fileHandle, fileAccess);
                textStream.seek(editStart);
                fillLines(wrapWords);
            } catch(IOException e2) { }
            main.dsp.setCurrent(new Alert(title, e.toString(), null, AlertType.ERROR), editBox);
            return false;
        }
        return true;
    }

    /**
     * Shows the viewer again and drops the edit state; after a save the page saveEdit refilled is
     * shown.
     */
    public final void cancelEdit() {
        if(editBox == null)
            return;
        main.dsp.setCurrent(this);
        repaint();
        editBox = null;
        selectedText = null;
    }

    /**
     * Draws the rows, then, when not full screen, the header with icon and title and the footer,
     * and always the scroll bar at the right edge.
     */
    public void paint(Graphics g) {
        g.setColor(ag.background);
        g.fillRect(0, 0, viewWidth, viewHeight);
        g.setColor(ag.text);
        g.setFont(font);

        int i;
        for(i = 0; i < linesPerPage; i++)
            if(lines[i] != null)
                g.drawString(lines[i], 2, headerHeight + 2 + i * (lineHeight + 1),
                    Graphics.TOP | Graphics.LEFT);

        if(!fullScreen) {
            images.drawIcon(g, 4, (headerHeight - 16) / 2, (headerHeight - 16) / 2);
            g.setColor(ag.text);
            g.drawString(title, (headerHeight + 16) / 2 + 2, (headerHeight - lineHeight) / 2,
                Graphics.TOP | Graphics.LEFT);
            g.drawLine(0, headerHeight - 1, viewWidth, headerHeight - 1);
            g.drawLine(0, viewHeight - footerHeight, viewWidth, viewHeight - footerHeight);

            g.setColor(ag.text);
            // Two crossing lines draw a small cross in the footer's right corner.
            g.drawLine(viewWidth - footerHeight + 2, viewHeight - footerHeight + 2, 
                viewWidth - footerHeight + 6, viewHeight - footerHeight + 6);
            g.drawLine(viewWidth - footerHeight + 6, viewHeight - footerHeight + 2, 
                viewWidth - footerHeight + 2, viewHeight - footerHeight + 6);
            // The dots show that the file can be edited.
            if(fileAccess != null)
                g.drawString("...", 3, viewHeight - lineHeight - 1, Graphics.TOP | Graphics.LEFT);
        }
        g.drawLine(viewWidth - 3, headerHeight, viewWidth - 3, viewHeight - footerHeight);

        int scrollHeight = viewHeight - headerHeight - footerHeight;
        int scrollStart, scrollRange;
        // The bar is proportional to the offsets against textStream.size. With a 180-pixel track,
        // offset 2500 and a size of 10000, it starts 45 pixels below the header. An empty file
        // divides by 1, so the bar stays at the top.
        scrollStart = headerHeight + (scrollHeight * topOffset) / Math.max(textStream.size, 1);
        scrollRange = headerHeight + (scrollHeight * bottomOffset) / Math.max(textStream.size, 1);
        // Clamped so the bar does not run into the footer.
        if(scrollRange > viewHeight - footerHeight)
            scrollRange = viewHeight - footerHeight;
        g.drawLine(viewWidth - 2, scrollStart, viewWidth - 2, scrollRange);
        g.drawLine(viewWidth - 4, scrollStart, viewWidth - 4, scrollRange);

        // The range between the mark and the page end, in either order, is drawn over the bar in
        // ag.mark.
        if(markOffset >= 0) {
            int markOffset1, markOffset2;
            markOffset1 = markOffset;
            markOffset2 = bottomOffset;
            int temp;
            if(markOffset2 < markOffset1) {
                temp = markOffset1;
                markOffset1 = markOffset2;
                markOffset2 = temp;
            }
            scrollStart = headerHeight + (scrollHeight * markOffset1) / Math.max(textStream.size, 1);
            scrollRange = headerHeight + (scrollHeight * markOffset2) / Math.max(textStream.size, 1);
            if(scrollRange > viewHeight - footerHeight)
                scrollRange = viewHeight - footerHeight;
            g.setColor(ag.mark);
            g.drawLine(viewWidth - 2, scrollStart, viewWidth - 2, scrollRange);
            g.drawLine(viewWidth - 4, scrollStart, viewWidth - 4, scrollRange);
        }
    }

    public void commandAction(Command c, Displayable d) {
        if(c == cmdSave) {
            // After saving, cancelEdit returns the display to the viewer. A failed save leaves the
            // edit box up.
            if(saveEdit())
                cancelEdit();
        } else
         if(c == cmdCancel) {
            cancelEdit();
        } else
         if(c == cmdClear) {
            // Only empties the box; the file changes only on Save.
            editBox.setString("");
        }
    }

    /**
     * Only the scroll and page keys reach the repaint at the end; the other keys return early
     * after their own repaint or screen change.
     */
    public void keyPressed(int keyCode) {
        if((keyCode == super.keyUp) || (keyCode == Canvas.KEY_NUM2))
            scrollUp();
        else
         if((keyCode == super.keyDown) || (keyCode == Canvas.KEY_NUM8))
            scrollDown();
        else
         if((keyCode == super.keyRight) || (keyCode == Canvas.KEY_NUM6))
            pageDown();
        else
         if((keyCode == super.keyLeft) || (keyCode == Canvas.KEY_NUM4))
            pageUp();
        else
         if(keyCode == Canvas.KEY_STAR) {
            // Star sets the mark at the page top, or clears one already set.
            markOffset = (markOffset < 0 ? topOffset : -1);
            repaint();
            return;
        } else
         if(keyCode == Canvas.KEY_POUND) {
            setFullScreen(!fullScreen);
            return;
        } else
         // left soft key
         if((keyCode == -6) && (fileAccess != null)) {
            // With no mark the whole visible page is edited; with a mark, the range between it and
            // the page end, and an empty range only clears the mark.
            if(markOffset < 0)
                edit(topOffset, bottomOffset);
            else {
                int saveOffset1, saveOffset2, temp;
                saveOffset1 = markOffset;
                saveOffset2 = bottomOffset;
                markOffset = -1;
                if(saveOffset2 < saveOffset1) {
                    temp = saveOffset1;
                    saveOffset1 = saveOffset2;
                    saveOffset2 = temp;
                }
                if(saveOffset2 <= saveOffset1) {
                    repaint();
                    return;
                }
                edit(saveOffset1, saveOffset2);
            }
            return;
        } else
         // right soft key
         if((keyCode == -7) || (keyCode == -8)) {
            // The file is closed before leaving: to cvsWait when waiting, else to previous, else
            // to main.FileSelect.
            closeStream();
            if(waiting) {
                cvsWait.show();
                waiting = false;
                return;
            } else if(previous != null) {
                main.dsp.setCurrent(previous);
                previous = null;
                return;
            }
            main.dsp.setCurrent(main.FileSelect);
            return;
        } else
         return;

        repaint();
    }

    /**
     * Held keys repeat only scrolling and paging; the mark, full screen and soft keys act once.
     */
    public void keyRepeated(int keyCode) {
        if((keyCode == super.keyUp) || (keyCode == Canvas.KEY_NUM2))
            scrollUp();
        else
         if((keyCode == super.keyDown) || (keyCode == Canvas.KEY_NUM8))
            scrollDown();
        else
         if((keyCode == super.keyRight) || (keyCode == Canvas.KEY_NUM6))
            pageDown();
        else
         if((keyCode == super.keyLeft) || (keyCode == Canvas.KEY_NUM4))
            pageUp();
        else
         return;

        repaint();
    }
}
