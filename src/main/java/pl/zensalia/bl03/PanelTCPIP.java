/*
 * Lets the user enter or pick the IP address and port of a network device, and change a device's
 * network settings. The panel is a CardLayout with four cards: the address fields, a list of found
 * devices, a label shown during searching or saving, and a settings form. A search runs in a
 * SwingWorker that calls WIZnet.szukaj and posts each reply to the list model through invokeLater.
 * The list model of WIZnetOPK rows is the shared state read by the Wybierz, Konfiguracja and Ustaw
 * handlers. Ustaw writes the form into the selected device object and then searches again, and
 * getIp/getPort hand the chosen values to callers.
 */
package pl.zensalia.bl03;

import java.awt.CardLayout;
import java.awt.FlowLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.InetAddress;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import pl.zensalia.wiznet.WIZnet;

public class PanelTCPIP extends javax.swing.JPanel {
    
    /**
     * Layout of this panel, cast once in the constructor. Every card switch in the handlers and
     * workers goes through it, always with this panel as the parent.
     */
    private final CardLayout uklad;
    /**
     * Animated icon for the searching card. It stays null if loading throws, and then the label
     * shows text only.
     */
    private ImageIcon ikonaSzukaj;

    /** Creates new form PanelTCPIP */
    public PanelTCPIP() {
        // Must run before getLayout below, because it installs the CardLayout. Before that the
        // panel has JPanel's default FlowLayout, and the cast would throw ClassCastException.
        initComponents();
        // The layout is cast once, so the "adres", "lista", "szukanie" and "konfig" cards can be
        // switched by name. The "adres" entry card is the first one added, which is what first()
        // returns to.
        uklad=(CardLayout)getLayout();
        // Any exception while loading the resource is swallowed, so the panel still builds without
        // the icon.
        try{ikonaSzukaj=new ImageIcon(getClass().getResource("/pl/zensalia/bl03/ladowanie.gif"));}catch(Exception E){}
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        bgTrybIP = new javax.swing.ButtonGroup();
        pAdres = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        tIp = new javax.swing.JTextField();
        tPort = new javax.swing.JTextField();
        bSzukaj = new javax.swing.JButton();
        pLista = new javax.swing.JPanel();
        jScrollPane1 = new javax.swing.JScrollPane();
        lUrz = new javax.swing.JList();
        bSzukaj2 = new javax.swing.JButton();
        bAnuluj = new javax.swing.JButton();
        bWybierz = new javax.swing.JButton();
        bKonfig = new javax.swing.JButton();
        etSzukanie = new javax.swing.JLabel();
        pKonfig = new javax.swing.JPanel();
        rbDhcp = new javax.swing.JRadioButton();
        rbIp = new javax.swing.JRadioButton();
        jLabel3 = new javax.swing.JLabel();
        jLabel4 = new javax.swing.JLabel();
        jLabel5 = new javax.swing.JLabel();
        tKIp = new javax.swing.JTextField();
        tKMaska = new javax.swing.JTextField();
        tKBrama = new javax.swing.JTextField();
        jLabel7 = new javax.swing.JLabel();
        tKPort = new javax.swing.JTextField();
        bKUstaw = new javax.swing.JButton();
        bKAnuluj = new javax.swing.JButton();

        // Preferred sizes only; the parent container decides whether they are honoured.
        setPreferredSize(new java.awt.Dimension(370, 120));
        // Cards are added below by name. The order of the add calls decides which card is first.
        setLayout(new java.awt.CardLayout());

        pAdres.setPreferredSize(new java.awt.Dimension(330, 120));

        jLabel1.setText("Adres IP:");

        jLabel2.setText("Port:");

        bSzukaj.setText("Szukaj");
        bSzukaj.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                bSzukajActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout pAdresLayout = new javax.swing.GroupLayout(pAdres);
        pAdres.setLayout(pAdresLayout);
        pAdresLayout.setHorizontalGroup(
            pAdresLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(pAdresLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(pAdresLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(pAdresLayout.createSequentialGroup()
                        .addComponent(jLabel2, javax.swing.GroupLayout.PREFERRED_SIZE, 81, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(tPort, javax.swing.GroupLayout.PREFERRED_SIZE, 120, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addComponent(bSzukaj)
                    .addGroup(pAdresLayout.createSequentialGroup()
                        .addComponent(jLabel1, javax.swing.GroupLayout.PREFERRED_SIZE, 81, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(tIp, javax.swing.GroupLayout.PREFERRED_SIZE, 120, javax.swing.GroupLayout.PREFERRED_SIZE)))
                .addContainerGap(228, Short.MAX_VALUE))
        );
        pAdresLayout.setVerticalGroup(
            pAdresLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(pAdresLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(pAdresLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel1)
                    .addComponent(tIp, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(pAdresLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel2)
                    .addComponent(tPort, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(bSzukaj)
                .addContainerGap())
        );

        // Added first, so it is the card shown when the panel appears and the one uklad.first
        // returns to.
        add(pAdres, "adres");

        pLista.setPreferredSize(new java.awt.Dimension(370, 120));

        // A DefaultListModel is set explicitly because szukaj casts the model to DefaultListModel
        // to clear it and add rows. Any other model type would make that cast fail.
        lUrz.setModel(new DefaultListModel());
        jScrollPane1.setViewportView(lUrz);

        // Alt+S on the list card starts a new search, in the same way as the Szukaj button on the
        // address card.
        bSzukaj2.setMnemonic('s');
        bSzukaj2.setText("Szukaj");
        bSzukaj2.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                bSzukaj2ActionPerformed(evt);
            }
        });

        bAnuluj.setMnemonic('a');
        bAnuluj.setText("Anuluj");
        bAnuluj.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                bAnulujActionPerformed(evt);
            }
        });

        bWybierz.setText("Wybierz");
        bWybierz.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                bWybierzActionPerformed(evt);
            }
        });

        bKonfig.setText("Konfiguracja");
        bKonfig.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                bKonfigActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout pListaLayout = new javax.swing.GroupLayout(pLista);
        pLista.setLayout(pListaLayout);
        pListaLayout.setHorizontalGroup(
            pListaLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jScrollPane1)
            .addGroup(pListaLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(bSzukaj2)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(bWybierz)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(bKonfig)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(bAnuluj)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        pListaLayout.setVerticalGroup(
            pListaLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(pListaLayout.createSequentialGroup()
                .addComponent(jScrollPane1)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(pListaLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(bSzukaj2)
                    .addComponent(bAnuluj)
                    .addComponent(bWybierz)
                    .addComponent(bKonfig))
                .addContainerGap())
        );

        add(pLista, "lista");

        // The label is the whole searching card. Its text sits centred below the icon, and szukaj
        // and the save worker change that text.
        etSzukanie.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        etSzukanie.setText("Szukanie...");
        etSzukanie.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        etSzukanie.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        // CardLayout makes the label visible or invisible on each switch, which fires these
        // listeners. The spinner is therefore set only while this card is showing.
        etSzukanie.addComponentListener(new java.awt.event.ComponentAdapter() {
            public void componentHidden(java.awt.event.ComponentEvent evt) {
                etSzukanieComponentHidden(evt);
            }
            public void componentShown(java.awt.event.ComponentEvent evt) {
                etSzukanieComponentShown(evt);
            }
        });
        // Shared by the search and save workers, which both switch to this card by name.
        add(etSzukanie, "szukanie");

        pKonfig.setPreferredSize(new java.awt.Dimension(370, 120));

        // Both radio buttons share one group, so exactly one address mode is selected. DHCP starts
        // selected.
        bgTrybIP.add(rbDhcp);
        rbDhcp.setSelected(true);
        rbDhcp.setText("DHCP");
        // Registered after setSelected above, so it does not fire during construction. It also
        // fires on press and rollover changes, which is harmless because the handler only
        // recomputes enabled states from isSelected.
        rbDhcp.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent evt) {
                rbDhcpStateChanged(evt);
            }
        });
        rbDhcp.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                rbDhcpActionPerformed(evt);
            }
        });

        bgTrybIP.add(rbIp);
        // rbIp has no listener of its own. Selecting it deselects rbDhcp's model through the
        // group, which fires rbDhcp's change listener.
        rbIp.setText("Stałe IP");

        jLabel3.setText("IP:");

        jLabel4.setText("Maska");

        jLabel5.setText("Brama:");

        jLabel7.setText("Port:");

        bKUstaw.setText("Ustaw");
        bKUstaw.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                bKUstawActionPerformed(evt);
            }
        });

        bKAnuluj.setText("Anuluj");
        bKAnuluj.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                bKAnulujActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout pKonfigLayout = new javax.swing.GroupLayout(pKonfig);
        pKonfig.setLayout(pKonfigLayout);
        pKonfigLayout.setHorizontalGroup(
            pKonfigLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(pKonfigLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(pKonfigLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(pKonfigLayout.createSequentialGroup()
                        .addComponent(jLabel5, javax.swing.GroupLayout.PREFERRED_SIZE, 42, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(tKBrama, javax.swing.GroupLayout.PREFERRED_SIZE, 99, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addGroup(pKonfigLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                        .addComponent(bKAnuluj)
                        .addGroup(pKonfigLayout.createSequentialGroup()
                            .addGroup(pKonfigLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                .addGroup(pKonfigLayout.createSequentialGroup()
                                    .addComponent(rbDhcp)
                                    .addGap(18, 18, 18)
                                    .addComponent(rbIp, javax.swing.GroupLayout.PREFERRED_SIZE, 74, javax.swing.GroupLayout.PREFERRED_SIZE))
                                .addGroup(pKonfigLayout.createSequentialGroup()
                                    .addComponent(jLabel3, javax.swing.GroupLayout.PREFERRED_SIZE, 42, javax.swing.GroupLayout.PREFERRED_SIZE)
                                    .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                    .addComponent(tKIp, javax.swing.GroupLayout.PREFERRED_SIZE, 99, javax.swing.GroupLayout.PREFERRED_SIZE))
                                .addGroup(pKonfigLayout.createSequentialGroup()
                                    .addComponent(jLabel4, javax.swing.GroupLayout.PREFERRED_SIZE, 42, javax.swing.GroupLayout.PREFERRED_SIZE)
                                    .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                    .addComponent(tKMaska, javax.swing.GroupLayout.PREFERRED_SIZE, 99, javax.swing.GroupLayout.PREFERRED_SIZE)))
                            .addGap(18, 18, 18)
                            .addGroup(pKonfigLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                                .addComponent(bKUstaw)
                                .addGroup(pKonfigLayout.createSequentialGroup()
                                    .addComponent(jLabel7)
                                    .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                    .addComponent(tKPort, javax.swing.GroupLayout.PREFERRED_SIZE, 56, javax.swing.GroupLayout.PREFERRED_SIZE))))))
                .addGap(0, 186, Short.MAX_VALUE))
        );
        pKonfigLayout.setVerticalGroup(
            pKonfigLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(pKonfigLayout.createSequentialGroup()
                .addGroup(pKonfigLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(pKonfigLayout.createSequentialGroup()
                        .addGroup(pKonfigLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                            .addComponent(rbDhcp)
                            .addComponent(rbIp))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(pKonfigLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                            .addComponent(jLabel3)
                            .addComponent(tKIp, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(pKonfigLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                            .addComponent(jLabel4)
                            .addComponent(tKMaska, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(pKonfigLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                            .addComponent(jLabel5)
                            .addComponent(tKBrama, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)))
                    .addGroup(pKonfigLayout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(pKonfigLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                            .addComponent(jLabel7)
                            .addComponent(tKPort, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(bKUstaw)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(bKAnuluj)))
                .addContainerGap(75, Short.MAX_VALUE))
        );

        // Last card; reached only from Konfiguracja with a device selected.
        add(pKonfig, "konfig");
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Leaves the list for the address card without touching the address fields.
     */
    private void bAnulujActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_bAnulujActionPerformed
        uklad.first(this);
    }//GEN-LAST:event_bAnulujActionPerformed

    /**
     * Handles the address-card Szukaj button and, through bSzukaj2, the list-card one. Each click
     * starts a new worker.
     */
    private void bSzukajActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_bSzukajActionPerformed
        // Worker body for the device search. The search screen stays up until the first device
        // reply or until the "nothing found" message has shown for 2 seconds. A failure inside
        // doInBackground is shown by done().
        SwingWorker ws=new SwingWorker() {
            @Override
            protected Object doInBackground() throws Exception {
                // The search window is 3000 ms here, against 2000 ms for the rescan after saving.
                szukaj(3000);
                // The result is never read. It only lets get() in done() complete normally when no
                // exception was thrown.
                return true;
            }

            @Override
            protected void done() {
                // SwingWorker runs done() on the event dispatch thread, so pokazBlad can open a
                // dialog and switch cards directly.
                pokazBlad(this);
            }
        };
        // Returns at once; doInBackground runs on a worker thread.
        ws.execute();
    }//GEN-LAST:event_bSzukajActionPerformed

    /**
     * Searches for modules for ms milliseconds, from a worker thread: the searching card first,
     * each module found added to the list shown, or the "not found" message for 2 s before the
     * empty list.
     */
    private void szukaj(int ms) throws Exception {
        // The label text, the card switch and the list are changed on the event dispatch
        // thread, in the order the worker asks. Each card switch fires etSzukanie's shown or
        // hidden listener, which sets the spinner icon.
        //lista wyszukanych.
        final DefaultListModel model=(DefaultListModel)lUrz.getModel();
        // Posted before WIZnet.szukaj starts, so the event queue runs clear() ahead of every row
        // that replies from this search add. Rows from the current search are never cleared by it.
        SwingUtilities.invokeLater(new Runnable(){
            public void run(){
                etSzukanie.setText("Wyszukiwanie");
                uklad.show(PanelTCPIP.this, "szukanie");
                model.clear();
            }
        });
        // The listener runs for each reply as it arrives. The first device found flips the
        // view to the list before the search window ends. Later replies only add
        // rows to the list that is already showing.
        List<WIZnet> wiz=WIZnet.szukaj(ms, new PropertyChangeListener(){
            public void propertyChange(PropertyChangeEvent pce) {
                // Final so the Runnable below can capture it. Events whose new value is not a
                // WIZnet add nothing.
                final Object obj=pce.getNewValue();
                if(obj instanceof WIZnet){
                    SwingUtilities.invokeLater(new Runnable(){
                        public void run(){
                            // Wrapped so the list's default renderer shows the address and MAC
                            // text from WIZnetOPK.toString.
                            model.addElement(new WIZnetOPK((WIZnet)obj));
                            // Runs for every reply. Once the list card is showing, calling show
                            // again leaves the view as it is.
                            uklad.show(PanelTCPIP.this, "lista");
                        }
                    });
                }
            }
        });
        // Decided on the list WIZnet.szukaj returns after the whole window, not on what the
        // listener saw.
        if(wiz.isEmpty()){
            SwingUtilities.invokeLater(new Runnable(){
                public void run(){
                    // Cleared by hand because the searching card stays visible, so the hidden
                    // listener that normally drops the icon has not fired.
                    etSzukanie.setIcon(null);
                    etSzukanie.setText("Nie znaleziono urządzeń");
                }
            });
            // Sleeps on the worker thread, so the message stays up for 2000 ms while the event
            // thread keeps painting.
            Thread.sleep(2000);
            SwingUtilities.invokeLater(new Runnable(){
                public void run(){
                    // Shows the empty list, which was cleared at the start of this search.
                    uklad.show(PanelTCPIP.this, "lista");
                }
            });
        }
    }

    private void etSzukanieComponentShown(java.awt.event.ComponentEvent evt) {//GEN-FIRST:event_etSzukanieComponentShown
        // Runs each time the searching card becomes visible, so a search after a save shows the
        // spinner again.
        etSzukanie.setIcon(ikonaSzukaj);
    }//GEN-LAST:event_etSzukanieComponentShown

    private void etSzukanieComponentHidden(java.awt.event.ComponentEvent evt) {//GEN-FIRST:event_etSzukanieComponentHidden
        etSzukanie.setIcon(null);
    }//GEN-LAST:event_etSzukanieComponentHidden

    /**
     * Shows why a worker failed, for example when the program's UDP port could not be opened, and
     * leaves the searching card for the list.
     */
    private void pokazBlad(SwingWorker w) {
        try{
            // In done() the task has already finished, so get() returns or throws at once. It
            // throws when doInBackground threw, or when the task was cancelled or interrupted.
            w.get();
        }catch(Exception E){
            // The dialog text is the message of the exception that get threw.
            JOptionPane.showMessageDialog(getParent(), E.getMessage(), "Błąd", JOptionPane.ERROR_MESSAGE);
            // Switching away from the searching card also fires the hidden listener, which drops
            // the spinner.
            uklad.show(this, "lista");
        }
    }

    /**
     * Same search as the address card, started from the list card.
     */
    private void bSzukaj2ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_bSzukaj2ActionPerformed
        bSzukajActionPerformed(evt);
    }//GEN-LAST:event_bSzukaj2ActionPerformed

    private void bKonfigActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_bKonfigActionPerformed
        // When no row is selected and the list holds exactly one device, that row is selected
        // automatically. With two or more rows and none selected, the click does nothing.
        Object wyb=lUrz.getSelectedValue();
        if(wyb==null && lUrz.getModel().getSize()==1){
            lUrz.setSelectedIndex(0);
            wyb=lUrz.getSelectedValue();
        }
        // Rows are always WIZnetOPK, so this only filters out a null selection.
        if(wyb instanceof WIZnetOPK){
            WIZnetOPK wiz=(WIZnetOPK)wyb;
            // A null address on the device object becomes an empty field rather than an error.
            if(wiz.wiz.ip!=null)tKIp.setText(wiz.wiz.ip.getHostAddress()); else tKIp.setText(null);
            if(wiz.wiz.maska!=null) tKMaska.setText(wiz.wiz.maska.getHostAddress());else tKMaska.setText(null);
            if(wiz.wiz.brama!=null) tKBrama.setText(wiz.wiz.brama.getHostAddress());else tKBrama.setText(null);
            // The port is shown as a decimal number.
            tKPort.setText(String.valueOf(wiz.wiz.port));
            // Any non-zero dhcp value selects DHCP, and 0 selects the fixed-address mode.
            if(wiz.wiz.dhcp!=0) bgTrybIP.setSelected(rbDhcp.getModel(), true);
            else bgTrybIP.setSelected(rbIp.getModel(), true);
            // Called directly because selecting a button that is already selected fires no change
            // event. Without this call, the enabled state left from an earlier device could stay
            // wrong.
            rbDhcpStateChanged(null);
            // The form now holds a copy of the device's values; the device object changes only
            // when Ustaw is pressed.
            uklad.show(this, "konfig");
        }
    }//GEN-LAST:event_bKonfigActionPerformed

    private void bKAnulujActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_bKAnulujActionPerformed
        // Returns to the list without saving. The form keeps its text until the next Konfiguracja
        // overwrites it.
        uklad.show(this, "lista");
    }//GEN-LAST:event_bKAnulujActionPerformed

    private void bWybierzActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_bWybierzActionPerformed
        // Uses the same single-row auto-select rule as Konfiguracja.
        Object wyb=lUrz.getSelectedValue();
        if(wyb==null && lUrz.getModel().getSize()==1){
            lUrz.setSelectedIndex(0);
            wyb=lUrz.getSelectedValue();
        }
        if(wyb instanceof WIZnetOPK){
            WIZnetOPK wiz=(WIZnetOPK)wyb;
            // Copies the chosen device's address and port into the address card, and then shows
            // that card.
            tIp.setText(wiz.wiz.ip.getHostAddress());
            tPort.setText(String.valueOf(wiz.wiz.port));
            uklad.first(this);
        }
    }//GEN-LAST:event_bWybierzActionPerformed

    private void rbDhcpActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_rbDhcpActionPerformed
    }//GEN-LAST:event_rbDhcpActionPerformed

    private void rbDhcpStateChanged(javax.swing.event.ChangeEvent evt) {//GEN-FIRST:event_rbDhcpStateChanged
        // Each control is enabled only in the fixed-address mode. The port field and its label
        // stay enabled in both modes.
        jLabel3.setEnabled(!rbDhcp.isSelected());
        jLabel4.setEnabled(!rbDhcp.isSelected());
        jLabel5.setEnabled(!rbDhcp.isSelected());
        tKIp.setEnabled(!rbDhcp.isSelected());
        tKMaska.setEnabled(!rbDhcp.isSelected());
        tKBrama.setEnabled(!rbDhcp.isSelected());
    }//GEN-LAST:event_rbDhcpStateChanged

    /**
     * Writes the form into the selected device object on the event thread, then saves and rescans
     * in a worker. Unlike Konfiguracja, it reads the current selection and does not auto-select.
     */
    private void bKUstawActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_bKUstawActionPerformed
        // Final so the worker below can reach the same device object.
        final Object wyb=lUrz.getSelectedValue();
        if(wyb instanceof WIZnetOPK){
            WIZnetOPK wiz=(WIZnetOPK)wyb;
            // The port is parsed and stored before the address checks. A failed address check
            // later still leaves the new port on the object, while a bad port returns before
            // anything else changes.
            try{wiz.wiz.port=Integer.parseInt(tKPort.getText());}catch(Exception E){JOptionPane.showMessageDialog(getParent(), "Wprowadź port danych", "Błąd", JOptionPane.ERROR_MESSAGE);return;}
            try{
                if(rbDhcp.isSelected()){
                    // In DHCP mode the stored IP, mask and gateway are left as they were.
                    wiz.wiz.dhcp=1;
                }else{
                    wiz.wiz.dhcp=0;
                    // getByName also accepts host names and may do a name lookup on the event
                    // thread. An empty field, which getByName takes for the loopback address, is
                    // an error. Any failure in this block, including one from ustawieniaUART,
                    // shows the "invalid IP" message.
                    if(tKIp.getText().trim().isEmpty()||tKMaska.getText().trim().isEmpty()||tKBrama.getText().trim().isEmpty()) throw new Exception();
                    wiz.wiz.ip=InetAddress.getByName(tKIp.getText());
                    wiz.wiz.maska=InetAddress.getByName(tKMaska.getText());
                    wiz.wiz.brama=InetAddress.getByName(tKBrama.getText());
                    wiz.wiz.DFlg=0;
                }
                // Set in both modes, after the addresses and before ustawieniaUART.
                wiz.wiz.tryb_pracy=2;
                wiz.wiz.ustawieniaUART();
            }catch(Exception E){JOptionPane.showMessageDialog(getParent(), "Wprowadź poprawny adres IP", "Błąd", JOptionPane.ERROR_MESSAGE);return;}
            try{
                // The write, the waits and the rescan all run off the event thread.
                SwingWorker prac=new SwingWorker() {
                    @Override
                    protected Object doInBackground() throws Exception {
                        // A failed write is reported, but the rescan below still runs, so the list
                        // is always refreshed after an attempt to save. The panel is changed on the
                        // event dispatch thread.
                        try{
                            SwingUtilities.invokeLater(new Runnable(){
                                public void run(){
                                    etSzukanie.setText("Zapisywanie");
                                    uklad.show(PanelTCPIP.this, "szukanie");
                                }
                            });
                            // Called before the device's ustaw. Both take a millisecond timeout as
                            // an argument.
                            WIZnet.anuluj(1000);
                            ((WIZnetOPK)wyb).wiz.ustaw(2000);
                            // After the write, the save card shows "Zapisywanie" for 3000 ms and
                            // then "Czekaj" for 4000 ms. The rescan therefore starts about 7 s
                            // after ustaw returns and takes 2000 ms more.
                            Thread.sleep(3000);
                            SwingUtilities.invokeLater(new Runnable(){
                                public void run(){
                                    etSzukanie.setText("Czekaj");
                                }
                            });
                            Thread.sleep(4000);
                        }catch(final Exception E){
                            E.printStackTrace();
                            // The worker waits for the dialog to be closed before it searches again.
                            SwingUtilities.invokeAndWait(new Runnable(){
                                public void run(){
                                    // Runs on the event thread through invokeAndWait. The
                                    // exception must be final for the Runnable to capture it.
                                    JOptionPane.showMessageDialog(getParent(), E.getMessage(), "Błąd", JOptionPane.ERROR_MESSAGE);
                                }
                            });
                        }
                        // The rescan clears the list and rebuilds its rows from the replies, so
                        // the list text shows the device's new address only after this search.
                        szukaj(2000);
                        return true;
                    }

                    @Override
                    protected void done() {
                        // Reports anything that escaped doInBackground, for example a failure
                        // inside the rescan.
                        pokazBlad(this);
                    }
                };
                prac.execute();
            }catch(Exception E){E.printStackTrace();JOptionPane.showMessageDialog(getParent(), E.getMessage(), "Błąd", JOptionPane.ERROR_MESSAGE); return;}
        }
    }//GEN-LAST:event_bKUstawActionPerformed
    /**
     * List row for one found device. It is an inner class, so each instance holds a reference to
     * the panel that created it. The label text is built once in the constructor, so later changes
     * to the device object do not change the row text.
     */
    final class WIZnetOPK {
        public final WIZnet wiz;
        public final String opis;
        public WIZnetOPK(WIZnet wiz){
            this.wiz=wiz;
            StringBuilder sb=new StringBuilder();
            // The text has the form address followed by the MAC in parentheses.
            sb.append(wiz.ip.getHostAddress()).append(" (");
            // Appends the MAC to the same builder, between the brackets.
            wiz.dajMAC(sb, null);
            sb.append(")");
            opis=sb.toString();
        }
        @Override
        public String toString(){
            // JList's default renderer displays the result of toString.
            return opis;
        }
    }

// Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JPanel pAdres;
    private javax.swing.JPanel pLista;
    /**
     * Itself the "szukanie" card; its icon is managed by the shown and hidden listeners.
     */
    private javax.swing.JLabel etSzukanie;
    private javax.swing.JPanel pKonfig;
    private javax.swing.JButton bAnuluj;
    private javax.swing.JButton bKAnuluj;
    private javax.swing.JButton bKUstaw;
    private javax.swing.JButton bKonfig;
    private javax.swing.JButton bSzukaj;
    private javax.swing.JButton bSzukaj2;
    private javax.swing.JButton bWybierz;
    private javax.swing.ButtonGroup bgTrybIP;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JLabel jLabel7;
    private javax.swing.JScrollPane jScrollPane1;
    /**
     * Holds only WIZnetOPK rows, added by szukaj and cleared at the start of each search.
     */
    private javax.swing.JList lUrz;
    private javax.swing.JRadioButton rbDhcp;
    private javax.swing.JRadioButton rbIp;
    private javax.swing.JTextField tIp;
    private javax.swing.JTextField tKBrama;
    private javax.swing.JTextField tKIp;
    private javax.swing.JTextField tKMaska;
    private javax.swing.JTextField tKPort;
    private javax.swing.JTextField tPort;
    // End of variables declaration//GEN-END:variables

    public String getIp(){
        // An empty field is reported as null, so callers test a single case for "no address
        // entered".
        String s=tIp.getText();
        if(s!=null && s.length()!=0) return s;
        else return null;
    }
    public String getPort(){
        // Returned as text; the port is not parsed or range-checked here.
        String s=tPort.getText();
        if(s!=null && s.length()!=0) return s;
        else return null;
    }
    public void setIp(String ip){
        // Fills the address card's field only; the value is not checked.
        tIp.setText(ip);
    }
    public void setPort(String port){
        tPort.setText(port);
    }
    /**
     * Standalone test window. FlowLayout lets the panel keep its preferred 370 by 120 size, which
     * pack() then uses.
     */
    public static void main(String args[]){
        JFrame f=new JFrame("Test");
        f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        f.setLayout(new FlowLayout());
        f.getContentPane().add(new PanelTCPIP());
        f.pack();
        f.setVisible(true);
    }
}
