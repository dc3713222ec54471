/*
 * Static fields hold the editor frame, its panel and the temporary preferences directory, shared
 * by every test. Helpers locate AWT components by class, by button label or by the Label just
 * before them. Waits are done by polling with sleeps rather than with listeners. Menu commands run
 * on their own threads. Dialogs are found through Window.getWindows and answered on the event
 * thread. answered records the file dialogs already handled so that chooseFile does not pick the
 * same one twice.
 */
package welmefen.editor;

import java.awt.Button;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.FileDialog;
import java.awt.Label;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;

import welmefen.constants.InfoConstants;
import welmefen.util.ApplicationInfo;
import welmefen.util.DSIProductInfo;

/**
 * Test support: starts the stand-alone editor once, as EditorFrame.main does (with its
 * preferences file in a temporary directory), and drives its menus and modal dialogs from the
 * test thread. The editor's window is never closed, since closing it ends the program.
 */
class EditorGui {

    static EditorFrame frame;
    static EditorFramePanel panel;
    static File dir;
    /**
     * File dialogs chooseFile has already answered; one may still count as showing for a moment
     * after being hidden.
     */
    private static java.util.Set answered = new java.util.HashSet();

    /**
     * synchronized together with the null check makes any later call a no-op.
     */
    static synchronized void start() throws Exception {
        if (frame != null) {
            return;
        }
        dir = Files.createTempDirectory("editortest").toFile();
        DSIProductInfo.setVersionInfo(1, InfoConstants.LATEST);
        // The preference directory is set before the frame is built, so the editor's .editorrc
        // goes into the temporary directory.
        ApplicationInfo.setPrefDir(dir.getPath());
        // The frame is built and shown on the event thread, and the panel is then told it is shown
        // and refreshed.
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                frame = new EditorFrame();
                frame.setVisible(true);
                panel = (EditorFramePanel) frame.getEditorPanel();
                panel.notifyComponentShown();
                panel.updateAll();
            }
        });
    }

    /** Sends a menu item's command from another thread, as the commands may show modal dialogs. */
    static Thread menu(final String label) {
        // actionPerformed is called directly from a new thread rather than the event thread, so a
        // modal dialog it shows blocks only that thread.
        return later(new Runnable() {
            public void run() {
                frame.getEditorMenu().actionPerformed(
                    new ActionEvent(frame, ActionEvent.ACTION_PERFORMED, label));
            }
        });
    }

    static Thread command(final int id) {
        return later(new Runnable() {
            public void run() {
                panel.processCommandID(id);
            }
        });
    }

    private static Thread later(Runnable r) {
        // Not joined here; callers join once they have answered any dialog the command shows.
        Thread t = new Thread(r);
        t.start();
        return t;
    }

    /** Waits for a showing window of the class (and title, if not null). */
    static Window waitFor(Class cls, String title) throws Exception {
        // Polls up to 100 times, 100 ms apart (about ten seconds), then fails; the title is read
        // after a cast to Dialog, so a title may only be given for dialog classes.
        for (int i = 0; i < 100; i++) {
            Window[] ws = Window.getWindows();
            for (int j = 0; j < ws.length; j++) {
                if (cls.isInstance(ws[j]) && ws[j].isShowing()
                    && (title == null || title.equals(((Dialog) ws[j]).getTitle()))) {
                    return ws[j];
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no window " + cls.getName() + " " + title);
    }

    static void waitHidden(Window w) throws Exception {
        // Up to 100 checks 50 ms apart, about five seconds.
        for (int i = 0; i < 100 && w.isShowing(); i++) {
            Thread.sleep(50);
        }
        if (w.isShowing()) {
            throw new AssertionError("still showing: " + w);
        }
    }

    /** Answers the file dialog that a command shows with the given file. */
    static void chooseFile(final File f) throws Exception {
        // Each pass keeps the last showing, unanswered file dialog in the window list; polling
        // stops at the first pass that finds one, giving up after 100 passes.
        FileDialog found = null;
        for (int i = 0; i < 100 && found == null; i++) {
            Window[] ws = Window.getWindows();
            for (int j = 0; j < ws.length; j++) {
                if (ws[j] instanceof FileDialog && ws[j].isShowing() && !answered.contains(ws[j])) {
                    found = (FileDialog) ws[j];
                }
            }
            Thread.sleep(100);
        }
        final FileDialog fd = found;
        answered.add(fd);
        // The pause gives the dialog time to finish showing before it is answered.
        Thread.sleep(300);
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                // Setting the directory and file and then hiding the dialog ends its modal show,
                // so the command sees that file as the user's choice.
                fd.setDirectory(f.getParent());
                fd.setFile(f.getName());
                fd.setVisible(false);
            }
        });
    }

    /** Sets the field or choice that follows the label in the dialog. */
    static void set(final Container d, final String label, final String value) throws Exception {
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                // The component placed right after the matching label is set: a Choice by
                // selecting the value, anything else as a TextField.
                Component c = after(d, label);
                if (c instanceof Choice) {
                    ((Choice) c).select(value);
                } else {
                    ((TextField) c).setText(value);
                }
            }
        });
    }

    static String get(Container d, String label) {
        Component c = after(d, label);
        return (c instanceof Choice) ? ((Choice) c).getSelectedItem() : ((TextField) c).getText();
    }

    /** Clicks a button of the dialog; later, so that a modal alert it opens does not block. */
    static void click(final Container d, final String label) {
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                // find compares labels through a Button cast, so a label is only passed when
                // searching for buttons.
                Button b = (Button) find(d, Button.class, label);
                b.dispatchEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, label));
            }
        });
    }

    static String text(Container d) {
        return ((Label) find(d, Label.class, null)).getText();
    }

    static String clipboard() throws Exception {
        return (String) Toolkit.getDefaultToolkit().getSystemClipboard()
            .getData(DataFlavor.stringFlavor);
    }

    static String read(File f) throws Exception {
        // Files are decoded as UTF-8.
        return new String(Files.readAllBytes(f.toPath()), "UTF-8");
    }

    /**
     * Depth-first: returns the component that follows a Label with exactly this text in the same
     * container, searching nested containers in order; null when no label matches.
     */
    private static Component after(Container c, String label) {
        Component[] cs = c.getComponents();
        for (int i = 0; i < cs.length; i++) {
            if (cs[i] instanceof Label && ((Label) cs[i]).getText().equals(label)) {
                return cs[i + 1];
            }
            if (cs[i] instanceof Container) {
                Component x = after((Container) cs[i], label);
                if (x != null) {
                    return x;
                }
            }
        }
        return null;
    }

    /**
     * Depth-first: returns the first component of the class in component order, and with a label,
     * the first whose Button label equals it; null when none is found.
     */
    static Component find(Container c, Class cls, String label) {
        Component[] cs = c.getComponents();
        for (int i = 0; i < cs.length; i++) {
            if (cls.isInstance(cs[i])
                && (label == null || label.equals(((Button) cs[i]).getLabel()))) {
                return cs[i];
            }
            if (cs[i] instanceof Container) {
                Component x = find((Container) cs[i], cls, label);
                if (x != null) {
                    return x;
                }
            }
        }
        return null;
    }
}
