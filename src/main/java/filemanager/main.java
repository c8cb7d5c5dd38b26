/*
 * Runs the MIDlet. startApp builds the shared Display, the implicit List FileSelect and the single
 * cvsTextView once. list() fills that list with the roots or a folder's entries, and commandAction
 * either walks between folders or hands a file's path to the viewer. path always holds the listed
 * folder with a trailing slash, and FileConnection names folders with a trailing "/", which is how
 * commandAction tells folders from files.
 */
package filemanager;

import java.io.IOException;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

/** The MIDlet. It starts on the file list, which opens the chosen file in the text viewer.
 */
public class main extends MIDlet implements CommandListener {
    public static Display dsp;
    public static Displayable FileSelect;

    private cvsTextView textView;
    // the folder listed, such as "c/notes/"; empty for the roots
    private String path;

    protected void startApp() {
        // startApp runs again after a pause; returning here keeps the list, path and viewer as
        // they were instead of building them anew.
        if(dsp != null)
            return;
        dsp = Display.getDisplay(this);
        FileSelect = new List("", List.IMPLICIT);
        FileSelect.setCommandListener(this);
        textView = new cvsTextView();
        list("");
        dsp.setCurrent(FileSelect);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    private void list(String folder) {
        List fileList = (List) FileSelect;
        path = folder;
        fileList.deleteAll();
        fileList.setTitle(folder);
        try {
            Enumeration names;
            if(folder.length() == 0)
                names = FileSystemRegistry.listRoots();
            else {
                // ".." heads every folder listing but not the roots, where the parent step in
                // commandAction would have nowhere to go.
                fileList.append("..", null);
                FileConnection fileConnection = (FileConnection) Connector.open("file:///" + folder, Connector.READ);
                names = fileConnection.list();
                fileConnection.close();
            }
            while(names.hasMoreElements())
                fileList.append((String) names.nextElement(), null);
        } catch(IOException e) {
            e.printStackTrace();
        }
    }

    public void commandAction(Command c, Displayable d) {
        List fileList = (List) FileSelect;
        String name = fileList.getString(fileList.getSelectedIndex());
        // For path "c/notes/", lastIndexOf('/', 6) finds the slash at 1, so the parent is "c/";
        // for "c/" it finds none, and -1 + 1 gives "", the roots.
        if(name.equals(".."))
            list(path.substring(0, path.lastIndexOf('/', path.length() - 2) + 1));
        else if(name.endsWith("/"))
            list(path + name);
        else {
            textView.openFile(path + name);
            dsp.setCurrent(textView);
        }
    }
}
