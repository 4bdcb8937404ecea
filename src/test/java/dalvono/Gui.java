package dalvono;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Drives DalvoNo's windows as a user would: answers its dialogs, clicks its buttons and waits for
 * the tables that load in the background.
 */
final class Gui {
  static final String[] OPTIONS =
    {"Proxy Host", "Proxy Port", "SLAC Base", "Eprint Base", "Keywords", "Import Limit", "Table Fields"};

  private Gui() {
  }

  private static Thread watcher;
  private static final AtomicReference<Throwable> failure = new AtomicReference<>();

  /**
   * Acts on the dialogs that show next, one action each, in order and on the event thread. check
   * waits for them and throws what failed.
   */
  @SafeVarargs
  static void answer(Consumer<JDialog>... actions) {
    watcher = new Thread(() -> {
      try {
        for (Consumer<JDialog> action : actions) {
          AtomicReference<JDialog> dialog = new AtomicReference<>();
          waitFor(() -> {
            for (Window w : Window.getWindows()) {
              if (w instanceof JDialog && w.isShowing() && ((JDialog) w).isModal()) dialog.set((JDialog) w);
            }
            return dialog.get() != null;
          }, "a dialog");
          // Its option pane resets its value once it has shown: act after that
          sleep(300);
          SwingUtilities.invokeAndWait(() -> action.accept(dialog.get()));
          waitFor(() -> !dialog.get().isShowing(), "the dialog to close");
        }
      } catch (java.lang.reflect.InvocationTargetException e) {
        failure.compareAndSet(null, e.getCause());
      } catch (Throwable e) {
        failure.compareAndSet(null, e);
      }
    });
    watcher.setDaemon(true);
    watcher.start();
  }

  static void check() throws Throwable {
    watcher.join(30000);
    Throwable t = failure.getAndSet(null);
    if (t != null) throw t;
  }

  /** The message that the dialog's option pane shows. */
  static Object message(JDialog d) {
    return find(d, javax.swing.JOptionPane.class, null).getMessage();
  }

  /** Clicks the button of the dialog that has this text. */
  static Consumer<JDialog> press(String text) {
    return d -> {
      find(d, AbstractButton.class, text).doClick();
    };
  }

  /** A file of this name in the working folder, none there yet. */
  static File fresh(String name) {
    File f = new File(name);
    f.delete();
    return f;
  }

  /** Chooses the file in the dialog's file chooser. */
  static Consumer<JDialog> choose(File file) {
    return d -> {
      JFileChooser c = find(d, JFileChooser.class, null);
      c.setSelectedFile(file);
      c.approveSelection();
    };
  }

  /** Writes the text in the dialog's field and presses OK. */
  static Consumer<JDialog> type(String text) {
    return d -> {
      find(d, JTextField.class, null).setText(text);
      find(d, AbstractButton.class, "OK").doClick();
    };
  }

  /**
   * Fills the Global Options dialog, values given as name, value pairs, and accepts it. A first-use
   * question in its place fails.
   */
  static Consumer<JDialog> options(String... values) {
    return d -> {
      List<JTextField> fields = all(d, JTextField.class);
      for (int i = 0; i < values.length; i += 2) {
        fields.get(java.util.Arrays.asList(OPTIONS).indexOf(values[i])).setText(values[i + 1]);
      }
      find(d, AbstractButton.class, "Accept Options").doClick();
    };
  }

  /**
   * Starts DalvoNo on the working folder as the program does, with its database there and with the
   * Global Options given; the options not given keep their defaults.
   */
  static FrameDalvoNo start(String... options) throws Throwable {
    File prp = new File("idb/dalvono.prp");
    if (!prp.exists()) {
      prp.getParentFile().mkdirs();
      try (InputStream in = Gui.class.getResourceAsStream("dalvono.prp")) {
        Files.copy(in, prp.toPath(), StandardCopyOption.REPLACE_EXISTING);
      }
    }
    new File("DalvoNo.properties").delete();
    answer(options(options));
    FrameDalvoNo frame = new FrameDalvoNo();
    check();
    frame.setVisible(true);
    // The tables' first loads come in before the test's own
    waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getClass().getName().endsWith("GetDataThread")),
        "the first loads");
    SwingUtilities.invokeAndWait(() -> { });
    globals(frame).getBibIdb().execute("DELETE FROM bibtex");
    return frame;
  }

  /** Stores an entry, fields given as name, value pairs, as an import stores it. */
  static void store(FrameDalvoNo frame, String... values) {
    String names = values[0];
    String row = "\"" + values[1] + "\"";
    for (int i = 2; i < values.length; i += 2) {
      names += "," + values[i];
      row += ",\"" + values[i + 1] + "\"";
    }
    globals(frame).getBibIdb().execute("INSERT INTO bibtex (" + names + ") VALUES(" + row + ")");
  }

  /** The SLAC stand-in on a free port, answering from the records of stubs/. */
  static com.sun.net.httpserver.HttpServer slac() throws java.io.IOException {
    return slac.SlacServer.start(0, new File(System.getProperty("basedir"), "stubs/slac-records.bib").getPath());
  }

  static GlobalVariables globals(FrameDalvoNo frame) {
    return find(frame, MainPanel.class, null).getTablePanel().getGlobalVariables();
  }

  static Component tab(FrameDalvoNo frame, String title) {
    JTabbedPane tp = globals(frame).getJTabbedPane();
    int i = tp.indexOfTab(title);
    return i == -1 ? null : tp.getComponentAt(i);
  }

  /** Clicks the button on the event thread and waits for its action to end. */
  static void click(Container c, String text) throws Exception {
    AbstractButton b = find(c, AbstractButton.class, text);
    SwingUtilities.invokeAndWait(() -> b.doClick());
  }

  /** Clicks the row of the table, as a mouse does: selects it, then tells its listeners. */
  static void clickRow(JTable table, int row) throws Exception {
    SwingUtilities.invokeAndWait(() -> {
      table.setRowSelectionInterval(row, row);
      java.awt.Rectangle r = table.getCellRect(row, 0, true);
      table.dispatchEvent(new java.awt.event.MouseEvent(table, java.awt.event.MouseEvent.MOUSE_CLICKED,
          System.currentTimeMillis(), 0, r.x + 1, r.y + 1, 1, false));
    });
  }

  interface Step {
    void run() throws Exception;
  }

  /** Takes the step, waits until the table shows the rows it loads anew, and gives their bibkeys. */
  static List<Object> keys(BibTable t, Step step) throws Exception {
    BibData before = t.getDataModel().getData();
    java.util.concurrent.CountDownLatch loaded = new java.util.concurrent.CountDownLatch(1);
    // Swing reads the model on its event thread, so the new rows must come in there
    javax.swing.event.TableModelListener l = e -> {
      if (t.getDataModel().getData() != before && SwingUtilities.isEventDispatchThread()) loaded.countDown();
    };
    t.getTableView().getModel().addTableModelListener(l);
    step.run();
    if (!loaded.await(20, java.util.concurrent.TimeUnit.SECONDS)) throw new AssertionError("no rows loaded on the event thread");
    t.getTableView().getModel().removeTableModelListener(l);
    return keys(t.getTableView());
  }

  static List<Object> keys(JTable table) {
    List<Object> values = new ArrayList<>();
    for (int i = 0; i < table.getRowCount(); i++) values.add(table.getValueAt(i, 0));
    return values;
  }

  /** The URLs that the browser stand-in was given since the last call. */
  static List<String> browsed() throws java.io.IOException {
    File log = new File(System.getenv("NETSCAPE_LOG"));
    long end = System.currentTimeMillis() + 5000;
    while (!log.exists() && System.currentTimeMillis() < end) sleep(50);
    if (!log.exists()) return new ArrayList<>();
    List<String> urls = Files.readAllLines(log.toPath());
    log.delete();
    return urls;
  }

  static <T> T find(Container c, Class<T> type, String text) {
    for (T t : all(c, type)) {
      if (text == null || (t instanceof AbstractButton && text.equals(((AbstractButton) t).getText()))) return t;
    }
    throw new AssertionError("no " + type.getSimpleName() + " " + text);
  }

  static <T> List<T> all(Container c, Class<T> type) {
    List<T> found = new ArrayList<>();
    if (type.isInstance(c)) found.add(type.cast(c));
    Component[] children = c instanceof javax.swing.JMenu ? ((javax.swing.JMenu) c).getMenuComponents() : c.getComponents();
    for (Component child : children) {
      if (child instanceof Container) found.addAll(all((Container) child, type));
    }
    return found;
  }

  static void waitFor(BooleanSupplier condition, String what) {
    long end = System.currentTimeMillis() + 20000;
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
      sleep(50);
    }
  }

  static void sleep(long ms) {
    try {
      Thread.sleep(ms);
    } catch (InterruptedException e) {
      throw new RuntimeException(e);
    }
  }
}
