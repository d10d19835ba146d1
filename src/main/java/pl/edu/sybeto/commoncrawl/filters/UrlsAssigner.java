/*
 * Swing tool for labelling web pages by hand. It samples URLs from a chosen sequence file through
 * GSProtoSfUrlsIterator, renders each page in an HtmlPanel, and appends the URL to a .accepted or
 * .rejected file next to the input, depending on the button pressed. Opening a file reads the
 * document limit and max jump from the text fields, builds the iterator and writers, and shows the
 * first page. Each label writes and flushes the shown URL, bumps the counter, stops any page still
 * loading, resets the rendering contexts and moves on; when setNextUrl reports false, both writers
 * are closed.
 */
package pl.edu.sybeto.commoncrawl.filters;

import java.awt.Button;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.GroupLayout;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.UIManager;

import org.apache.commons.io.IOUtils;
import org.lobobrowser.html.UserAgentContext;
import org.lobobrowser.html.gui.HtmlPanel;
import org.lobobrowser.html.test.SimpleHtmlRendererContext;
import org.lobobrowser.html.test.SimpleUserAgentContext;

public class UrlsAssigner extends JFrame {

    /**
     * Creates new form UrlsAssigner
     */
    public UrlsAssigner() {
        initComponents();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        htmlPanel = new HtmlPanel();
        isScholarButton = new Button();
        isNotScholarButton = new Button();
        shownUrl = new JTextField();
        jLabel1 = new JLabel();
        docsToClassify = new JTextField();
        jLabel2 = new JLabel();
        maxJump = new JTextField();
        jLabel3 = new JLabel();
        numClassified = new JTextField();
        jMenuBar1 = new JMenuBar();
        jMenu1 = new JMenu();
        fileOpen = new JMenuItem();

        // Closing the window ends the JVM. Every label is flushed as it is written, so the output
        // files already hold each label given.
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        isScholarButton.setFont(new Font("Dialog", Font.PLAIN, 18)); // NOI18N
        isScholarButton.setLabel("Scholar");
        isScholarButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                isScholarButtonActionPerformed(evt);
            }
        });

        isNotScholarButton.setFont(new Font("Dialog", Font.PLAIN, 18)); // NOI18N
        isNotScholarButton.setLabel("Not Scholar");
        isNotScholarButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                isNotScholarButtonActionPerformed(evt);
            }
        });

        // The buttons write whatever text this field holds, so it carries the URL of the page
        // being shown. setNextUrl sets it before the page starts loading.
        shownUrl.setEditable(false);
        shownUrl.setText("jTextField1");

        jLabel1.setText("DOcs to be classified");

        // Default number of labels allowed per opened file; it is read only when a file is opened.
        docsToClassify.setText("40");
        docsToClassify.setCursor(new Cursor(Cursor.TEXT_CURSOR));

        jLabel2.setText("MAx Jump");

        // Default bound for the iterator's random skip: 75000 means each URL comes 1 to 74999
        // records after the previous one.
        maxJump.setText("75000");

        jLabel3.setText("Docs classified");

        numClassified.setEditable(false);
        numClassified.setText("0");

        jMenu1.setText("File");

        fileOpen.setText("Open");
        fileOpen.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                fileOpenActionPerformed(evt);
            }
        });
        jMenu1.add(fileOpen);

        jMenuBar1.add(jMenu1);

        setJMenuBar(jMenuBar1);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(htmlPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(shownUrl)
                        .addContainerGap())
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(isScholarButton, GroupLayout.PREFERRED_SIZE, 288, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(isNotScholarButton, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jLabel1)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(docsToClassify, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(jLabel2)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(maxJump, GroupLayout.PREFERRED_SIZE, 54, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jLabel3)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(numClassified, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addGap(0, 149, Short.MAX_VALUE))))
        );
        // The top row holds the limit, jump and counter fields; below it sit the URL field, then
        // the page panel, which takes any spare height, then the two 60-pixel buttons.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel1)
                    .addComponent(docsToClassify, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel2)
                    .addComponent(maxJump, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel3)
                    .addComponent(numClassified, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(shownUrl, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
                .addGap(10, 10, 10)
                .addComponent(htmlPanel, GroupLayout.DEFAULT_SIZE, 344, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(isNotScholarButton, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)
                    .addComponent(isScholarButton, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void fileOpenActionPerformed(ActionEvent evt) {//GEN-FIRST:event_fileOpenActionPerformed
        JFileChooser chooser = new JFileChooser();

        int returnVal = chooser.showOpenDialog(this);
        // Cancelling the dialog leaves the current file, writers and counter as they were.
        if (returnVal != JFileChooser.APPROVE_OPTION) {
            return;
        }
        // Fallback used when the field is not an integer: "abc" makes parseInt throw, the error is
        // logged, and the limit stays 10.
        maxDocs = 10;
        try {
            maxDocs = Integer.parseInt(docsToClassify.getText());

        } catch (Exception ex) {
            Logger.getLogger(UrlsAssigner.class.getName()).log(Level.SEVERE, null, ex);
        }


        String f = chooser.getSelectedFile().getAbsoluteFile().getAbsolutePath();
        try {
            // The iterator is built before the old writers are closed. If the sequence file cannot
            // be opened, the method returns with the previous file, writers and iterator still in
            // use.
            urlSource = new GSProtoSfUrlsIterator(f, Integer.parseInt(maxJump.getText()));
            // For /data/x.seq the outputs are /data/x.seq.accepted and /data/x.seq.rejected.
            // FileWriter without append empties any existing file. The writers of an earlier file
            // are closed first.
            IOUtils.closeQuietly(acceptedUrls);
            IOUtils.closeQuietly(rejectedUrls);
            acceptedUrls = new BufferedWriter(new FileWriter(f + ".accepted"));
            rejectedUrls = new BufferedWriter(new FileWriter(f + ".rejected"));
        } catch (IOException ex) {
            Logger.getLogger(UrlsAssigner.class.getName()).log(Level.SEVERE, null, ex);
            return;
        } catch (URISyntaxException ex) {
            Logger.getLogger(UrlsAssigner.class.getName()).log(Level.SEVERE, null, ex);
            return;
        }
        // Resetting the counter makes the limit apply to each opened file. The contexts are
        // rebuilt before the first page so it renders with a fresh renderer context.
        procesedDocs = 0;
        resetContexts();
        setNextUrl();

    }//GEN-LAST:event_fileOpenActionPerformed

    /**
     * Builds a new user agent context with external CSS off and scripting optimization level 0,
     * plus a renderer context bound to htmlPanel. The loading Runnable reads the rendererContext
     * field when it runs, so this must be called before a load starts.
     */
    private void resetContexts() {
        SimpleUserAgentContext context = new SimpleUserAgentContext();
        ucontext = context;
        context.setExternalCSSEnabled(false);
        context.setScriptingOptimizationLevel(0);


        rendererContext = new SimpleHtmlRendererContext(htmlPanel, ucontext);
    }

    private void isScholarButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_isScholarButtonActionPerformed
        try {
            // Writes the URL now in shownUrl, even if its page is still loading; the flush puts
            // each label on disk at once. The counter grows only when the write succeeds.
            acceptedUrls.write(shownUrl.getText());
            acceptedUrls.newLine();
            acceptedUrls.flush();
            procesedDocs++;
        } catch (IOException ex) {
            Logger.getLogger(UrlsAssigner.class.getName()).log(Level.SEVERE, null, ex);
        }
        afterNextDocumentprocessed();
    }//GEN-LAST:event_isScholarButtonActionPerformed

    private void isNotScholarButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_isNotScholarButtonActionPerformed

        try {
            // Same steps as the Scholar handler, but the URL goes to the rejected file.
            rejectedUrls.write(shownUrl.getText());
            rejectedUrls.newLine();
            rejectedUrls.flush();
            procesedDocs++;
        } catch (IOException ex) {
            Logger.getLogger(UrlsAssigner.class.getName()).log(Level.SEVERE, null, ex);
        }
        afterNextDocumentprocessed();
    }//GEN-LAST:event_isNotScholarButtonActionPerformed

    /**
     * Stops the loading thread if it is still running and clears the panel, swallowing any error
     * so the next URL is still offered. It then shows the count and loads the next URL. A false
     * result closes both writers, after which further clicks only log a failed write.
     */
    private void afterNextDocumentprocessed() {
        try {

            if (t != null) {
                if (t.isAlive()) {
                    t.stop();
                }
            }

            htmlPanel.clearDocument();
            resetContexts();
        } catch (Exception bp) {
        }
        numClassified.setText("" + procesedDocs);
        if (!setNextUrl()) {
            try {
                rejectedUrls.close();
                acceptedUrls.close();
            } catch (IOException ex) {
                Logger.getLogger(UrlsAssigner.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }
    /**
     * Labels written since the last Open; setNextUrl compares this with maxDocs.
     */
    int procesedDocs = 0;

    /**
     * Loads the next page on a new thread, so the download does not block the event thread.
     */
    public boolean setNextUrl() {
        return setNextUrl(false);
    }
    BufferedWriter rejectedUrls;
    BufferedWriter acceptedUrls;
    SimpleHtmlRendererContext rendererContext;
    UserAgentContext ucontext;
    /**
     * Thread loading the current page. Each load replaces it, so only the latest load can be
     * stopped.
     */
    Thread t;

    /**
     * Returns true once a URL is taken and its loading has started. hasNext runs before the limit
     * check, so the iterator reads ahead even when the limit is already met. With maxDocs 40,
     * after the fortieth label procesedDocs is 40 and the call returns false. Passing true runs
     * the load on the calling thread.
     */
    public boolean setNextUrl(boolean runFromMyself) {

        if (urlSource.hasNext()) {
            if (procesedDocs < maxDocs) {

                final String url = urlSource.next();
                shownUrl.setText(url);
                try {

                    // A string the URL class cannot parse, such as one with an unknown protocol,
                    // throws here. The record is already consumed, and the method falls through to
                    // return false.
                    final URL ur = new URL(url);
                    System.out.println();
                    Runnable r = new Runnable() {
                        @Override
                        public void run() {
                            try {

                                htmlPanel.clearDocument();
                                // The whole body is read into a string with the platform default
                                // charset before rendering. The stream is closed whether or not
                                // rendering succeeds.
                                InputStream in = ur.openStream();
                                try {
                                    htmlPanel.setHtml(IOUtils.toString(in), url, rendererContext);
                                } finally {
                                    IOUtils.closeQuietly(in);
                                }
                            } catch (Exception ex) {
                                Logger.getLogger(UrlsAssigner.class.getName()).log(Level.SEVERE, null, ex);
                                // On any load or render failure, the page is skipped unlabelled by
                                // starting another load on a new thread. The counter is untouched,
                                // so skipped pages do not count toward the limit.
                                setNextUrl();
                            }
                        }
                    };
                    if (runFromMyself) {
                        r.run();
                    } else {
                        t = new Thread(r);
                        t.start();
                    }
                    return true;

                } catch (MalformedURLException ex) {
                    Logger.getLogger(UrlsAssigner.class.getName()).log(Level.SEVERE, null, ex);

                } catch (IOException ex) {
                    Logger.getLogger(UrlsAssigner.class.getName()).log(Level.SEVERE, null, ex);

                }
            } else //enough documents processed
            {
                return false;
            }

        } else//no more data
        {
            return false;
        }
        return false;
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        /* Set the Nimbus look and feel */
        //<editor-fold defaultstate="collapsed" desc=" Look and feel setting code (optional) ">
        /* If Nimbus is not available, stay with the default look and feel.
         */
        try {
            for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException ex) {
            Logger.getLogger(UrlsAssigner.class.getName()).log(Level.SEVERE, null, ex);
        } catch (InstantiationException ex) {
            Logger.getLogger(UrlsAssigner.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            Logger.getLogger(UrlsAssigner.class.getName()).log(Level.SEVERE, null, ex);
        } catch (javax.swing.UnsupportedLookAndFeelException ex) {
            Logger.getLogger(UrlsAssigner.class.getName()).log(Level.SEVERE, null, ex);
        }
        //</editor-fold>

        /* Create and display the form */
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                // The frame is created and shown on the event dispatch thread, as Swing requires.
                new UrlsAssigner().setVisible(true);
            }
        });
    }
    /**
     * Null until a file is opened through the menu.
     */
    Iterator<String> urlSource;
    /**
     * Label limit taken from docsToClassify at Open; later edits to that field take effect only at
     * the next Open.
     */
    int maxDocs;
    // Variables declaration//GEN-BEGIN:variables
    private JTextField docsToClassify;
    private JMenuItem fileOpen;
    private HtmlPanel htmlPanel;
    private Button isNotScholarButton;
    private Button isScholarButton;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JMenu jMenu1;
    private JMenuBar jMenuBar1;
    private JTextField maxJump;
    private JTextField numClassified;
    private JTextField shownUrl;
    // End of variables declaration//GEN-END:variables
}
