/*
 * Runs one side of a two-player rock-paper-scissors game over TCP, with a Swing window for
 * choosing moves and showing the score. The program starts as the server on port 12345 when it
 * gets no address, or "-1", and otherwise connects as a client to the given address. A background
 * thread sets up the socket and then loops reading String messages from the peer, while the button
 * handlers on the event thread send the local move. The two sides meet in the shared fields ju_opc
 * and op_opc: whichever move arrives second triggers resultadoRonda. resultadoRonda scores the
 * round and, after three seconds, a Swing timer clears both moves and re-enables the buttons for
 * the next round.
 */
package rentarel;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Label;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.EOFException;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.WindowConstants;

public class Juego extends JFrame implements Runnable{
    
    /**
     * Both object streams wrap conexion and are created in obtenerFlujos, so they remain null
     * until a peer has connected; formWindowClosing relies on that null to know whether it can
     * send anything.
     */
    private ObjectOutputStream salida;
    private ObjectInputStream entrada;
    /**
     * Only assigned in server mode; in client mode it stays null and conexion comes from
     * conectarAServidor instead.
     */
    private ServerSocket servidor;
    private Socket conexion;
    private final String modo; //Modo en que se coloca a funcionar el juego
    /**
     * Filled once in the constructor; the client sends it as its first message, and
     * procesarConexion compares incoming text against it.
     */
    private String miip; //IP propia en la red local
    /**
     * Recreated for every round by resultadoRonda; the previous instance has already stopped
     * itself before the next one is created.
     */
    private Timer contador;
    /**
     * ronda starts at 1 and is the number shown as the current round; the three tallies count wins
     * for this side, wins for the opponent, and draws.
     */
    private int ronda, ju_gana, op_gana,cont_emp;
    /**
     * Each holds "Piedra", "Papel" or "Tijera" once that side has chosen in the current round, and
     * null before that; resultadoRonda runs only when both are non-null.
     */
    private String ju_opc,op_opc;
    
    /**
     * The buttons stay disabled until a connection exists, because a move sent before the streams
     * exist would have nowhere to go. op becomes the mode that the background thread passes to
     * realizarConexion.
     */
    public Juego(String op) {
        initComponents();
        bloquearTodo();
        modo=op;
        ronda=1;
        ju_opc=null;
        op_opc=null;
        ju_gana=0;
        op_gana=0;
        cont_emp=0;
        
        try {
            // Connecting a UDP socket sends no packet; it only makes the operating system pick the
            // local interface that routes to the reference address. getLocalAddress then reports
            // that interface's IP. The reference host can be overridden with the
            // rentarel.ipreferencia system property. If the lookup fails, the stack trace is
            // printed and miip stays null.
            try (final DatagramSocket socket = new DatagramSocket()) {
                socket.connect(InetAddress.getByName(System.getProperty("rentarel.ipreferencia", "8.8.8.8")), 10002);
                miip = socket.getLocalAddress().getHostAddress();
            }
            
        } catch (IOException excepcionES) {
            excepcionES.printStackTrace();
        }
        // Connection setup blocks in accept or connect and then in readObject, so it runs on its
        // own thread instead of the event thread that owns the window.
        Thread hilo = new Thread(this);
        hilo.start();
    }
    
    /**
     * op is the mode string: exactly "-1" selects server mode, and any other value is treated as
     * the host to connect to. In both modes the connection is closed once procesarConexion returns
     * or fails, so each run of the program plays against a single opponent.
     */
    private void realizarConexion(String op){
        if("-1".equals(op)){ //Si no se ingreso una IP el juego se iniciara en el papel de servidor
            try {
                // Backlog 1, because only one opponent is ever accepted; esperarConexion calls
                // accept just once.
                servidor = new ServerSocket(12345, 1);

                // fase 1: crea ServerSocket en el puerto especificado

                try {
                    esperarConexion(); // fase 2:espera para recibir la conexion
                    obtenerFlujos(); // fase 3: Obtiene los flujos de entrada y de salida
                    procesarConexion(); // fase 3: procesa la conexión
                } catch (EOFException excepcionEOF) {
                    System.err.println("El servidor terminó la conexión");
                } finally {
                    // Runs even when processing fails with an IOException other than EOF, which
                    // the outer catch then prints.
                    cerrarConexion(); // fase 4: cierra la conexión
                }
            } catch (IOException excepcionES) {
                excepcionES.printStackTrace();
            }
        }else{ //Si se ingreso una IP el juego se iniciara en el papel de cliente
            try {
                conectarAServidor(op); // fase 1: conecta al servidor
                obtenerFlujos();       // fase 2: Obtiene los flujos de entrada y de salida
                // The server never sends its own address, so this message is the only one that
                // fills the connection label on the server's side.
                enviarDatos(miip);
                procesarConexion();    // fase 3: procesa la información devuelta
            } catch (EOFException excepcionEOF) {
                System.err.println("El cliente termino la conexión");
            } catch (IOException excepcionES) {
                excepcionES.printStackTrace();
            } finally {
                cerrarConexion();      // fase 4: cierra la conexión
            }
        }
    }
    
    /**
     * The Socket constructor blocks until the TCP connection is made or throws. The buttons are
     * enabled only after it succeeds, so a failed connect leaves them disabled.
     */
    private void conectarAServidor(String ip) throws IOException {
        lconexion.setText("Intentando realizar conexión");

        this.conexion = new Socket(InetAddress.getByName(ip), 12345);
        lconexion.setText("Conectado a: " + ip);
        desbloquearTodo();
    }
    
    /**
     * Shows this machine's address so the other player knows what to pass as the argument. accept
     * blocks until a single client arrives.
     */
    private void esperarConexion() throws IOException {
        lconexion.setText("Esperando realizar conexión. Mi IP: " + miip);

        conexion = servidor.accept();
        desbloquearTodo();
    }
    
    private void obtenerFlujos() throws IOException {
        // asocia los flujos de objetos de entrada y salida con el socket
        salida = new ObjectOutputStream(conexion.getOutputStream());
        // The output stream must be created and flushed before the input stream is built, because
        // the ObjectInputStream constructor blocks until it reads the peer's stream header. If
        // both sides built their input stream first, each would wait for the other forever.
        salida.flush();
        entrada = new ObjectInputStream(conexion.getInputStream());
        // Only String objects may be deserialized; any other class in the stream is rejected with
        // an InvalidClassException. That is an IOException, so it ends the read loop like a
        // dropped connection.
        entrada.setObjectInputFilter(ObjectInputFilter.Config.createFilter("java.lang.String;!*"));
    }
    
    /**
     * Each message from the peer is exactly one String. A move is stored as op_opc. Any other
     * string is shown in the connection label, where a client's address arrives as the first
     * message. The loop ends when the peer sends "Conexión finalizada", or when the stream ends
     * with EOFException, which reaches realizarConexion.
     */
    private void procesarConexion() throws IOException {
        String mensaje = null;

        do {
            
            try {
                mensaje = entrada.readObject().toString();
                // A move is stored without revealing it; only the waiting text is shown, so this
                // player cannot see the choice before picking.
                if(mensaje.equals("Piedra") || mensaje.equals("Papel") || mensaje.equals("Tijera")){
                    op_opc=mensaje;
                    lmensaje.setText("Oponente esta esperando...");
                    // When the local player has already picked, this thread completes the round.
                    // Otherwise the button handler does it later, when it finds op_opc set.
                    if(ju_opc != null) resultadoRonda();
                }else if(!mensaje.equals(miip)){                  
                    lconexion.setText("Conexión recibida de: " + mensaje);
                }else{
                    // An incoming address equal to this machine's own means both sides run on the
                    // same host, so the loopback address is displayed instead.
                    lconexion.setText("Conexión recibida de: " + "127.0.0.1");
                }   
            } catch (ClassNotFoundException excepcionClaseNoEncontrada) {
                excepcionClaseNoEncontrada.printStackTrace();
            }
            
        } while (!mensaje.equals("Conexión finalizada"));
    }
    
    /**
     * Disables the buttons first, so no move can be sent into closed streams. It then closes the
     * output stream, the input stream and the socket, in that order.
     */
    private void cerrarConexion() {
        lconexion.setText("Conexión finalizada");
        bloquearTodo();

        try {
            salida.close();
            entrada.close();
            conexion.close();
        } catch (IOException excepcionES) {
            excepcionES.printStackTrace();
        }
    }
    
    /**
     * Every outgoing message goes through here, flushed at once so the peer's blocking readObject
     * sees it without delay. A write failure is only printed, so the caller carries on as if the
     * message had been sent.
     */
    private void enviarDatos(String mensaje) {
        try {
            salida.writeObject(mensaje);
            salida.flush();
        } catch (IOException excepcionES) {
            excepcionES.printStackTrace();
        }
    }
    
    private void mostrarMensaje(String mensajeAMostrar) {
        lmensaje.setText(mensajeAMostrar);
    }
    
    /**
     * Both fields must be non-null, because a switch on a null String throws NullPointerException.
     * resultadoRonda, the only caller, runs only after both moves are set.
     */
    private void mostrarElegidos(){
        switch(ju_opc){
            case "Piedra":
                ju_opcion.setIcon(new ImageIcon(getClass().getResource("/rentarel/piedra.jpg")));
                break;
            case "Papel":
                ju_opcion.setIcon(new ImageIcon(getClass().getResource("/rentarel/papel.jpg")));
                break;
            case "Tijera":
                ju_opcion.setIcon(new ImageIcon(getClass().getResource("/rentarel/tijera.jpg")));
                break;
        }
        switch(op_opc){
            case "Piedra":
                op_opcion.setIcon(new ImageIcon(getClass().getResource("/rentarel/piedra.jpg")));
                break;
            case "Papel":
                op_opcion.setIcon(new ImageIcon(getClass().getResource("/rentarel/papel.jpg")));
                break;
            case "Tijera":
                op_opcion.setIcon(new ImageIcon(getClass().getResource("/rentarel/tijera.jpg")));
                break;
        }
    }
    
    /**
     * Called either on the reader thread, when the opponent's move arrives second, or on the event
     * thread, when the local click comes second. The score labels do not change here; they are
     * refreshed by actualizarDatos when the timer fires.
     */
    private void resultadoRonda(){
        mostrarElegidos();
        String resultado=null;
        // Outcome from this player's view: Piedra beats Tijera, Papel beats Piedra, Tijera beats
        // Papel, and equal picks draw. For example, ju_opc "Tijera" against op_opc "Papel" gives
        // "Haz ganado".
        switch(ju_opc){
            case "Piedra":
                switch(op_opc){
                    case "Piedra":
                        resultado="Empate";
                        break;
                    case "Papel":
                        resultado="Haz perdido";
                        break;
                    case "Tijera":
                        resultado="Haz ganado";
                        break;
                }
                break;
            case "Papel":
                switch(op_opc){
                    case "Piedra":
                        resultado="Haz ganado";
                        break;
                    case "Papel":
                        resultado="Empate";
                        break;
                    case "Tijera":
                        resultado="Haz perdido";
                        break;
                }
                break;
            case "Tijera":
                switch(op_opc){
                    case "Piedra":
                        resultado="Haz perdido";
                        break;
                    case "Papel":
                        resultado="Haz ganado";
                        break;
                    case "Tijera":
                        resultado="Empate";
                        break;
                }
                break;
        }
        // Both inputs are always one of the three moves, so resultado is set. The else branch
        // counts exactly the "Empate" case.
        if(resultado.equals("Haz ganado")){
            ju_gana++;
        }else if (resultado.equals("Haz perdido")){
            op_gana++;
        }else{
            cont_emp++;
        }
        mostrarMensaje(resultado);   
        // Counted at once but shown only after the pause, so round 1 ends with the label still
        // reading 1 for three seconds, and then it reads 2.
        ronda++;
        // Swing timers fire on the event thread, so reiniciar updates the widgets there. The timer
        // stops itself on its first tick, so each round resets exactly once, 3000 ms after its
        // result.
        contador = new Timer(3000, new ActionListener() {
           @Override
            public void actionPerformed(ActionEvent e) {
                contador.stop();
                reiniciar();
            }
        });
        contador.start();
    }
    
    /**
     * Copies the counters into their labels and clears the result text. Example: after one win and
     * one draw, this shows Ganadas 1, Empates 1 and Ronda 3.
     */
    private void actualizarDatos(){
        ju_ganadas.setText(Integer.toString(ju_gana));
        op_ganadas.setText(Integer.toString(op_gana));
        empates.setText(Integer.toString(cont_emp));
        rondas.setText(Integer.toString(ronda));
        lmensaje.setText("");
    }
    
    private void bloquearTodo(){
        bpiedra.setEnabled(false);
        bpapel.setEnabled(false);
        btijera.setEnabled(false);
    }
    
    private void desbloquearTodo(){
        bpiedra.setEnabled(true);
        bpapel.setEnabled(true);
        btijera.setEnabled(true);
    }
    
    /**
     * Ends the pause after a result. Both choices go back to null so the next pair of moves starts
     * a new round, and the buttons are re-enabled for the next pick.
     */
    private void reiniciar(){
        actualizarDatos();
        ju_opcion.setIcon(null);
        op_opcion.setIcon(null);
        ju_opc=null;
        op_opc=null;
        desbloquearTodo();
    }
    
    /**
     * Builds the widgets and their GroupLayout. The three move buttons and the two result buttons
     * are sized at 100 pixels, to fit the move images loaded from the rentarel package on the
     * classpath.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {
        jScrollPane1 = new JScrollPane();
        jTree1 = new JTree();
        juego = new JPanel();
        btijera = new JButton();
        bpiedra = new JButton();
        bpapel = new JButton();
        label1 = new Label();
        ju_opcion = new JButton();
        label2 = new Label();
        label3 = new Label();
        label4 = new Label();
        label5 = new Label();
        ju_ganadas = new Label();
        op_opcion = new JButton();
        label6 = new Label();
        label7 = new Label();
        op_ganadas = new Label();
        rondas = new Label();
        lconexion = new Label();
        lmensaje = new Label();
        label8 = new Label();
        empates = new Label();

        jScrollPane1.setViewportView(jTree1);

        // EXIT_ON_CLOSE ends the process when the window closes. The window listener added below
        // gets to notify the peer first.
        setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        setTitle("Rentarel");
        setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        setLocation(new Point(0, 0));
        setLocationByPlatform(true);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        // The same image resources are shown again in ju_opcion and op_opcion by mostrarElegidos,
        // so a renamed file must be changed in both places.
        btijera.setIcon(new ImageIcon(getClass().getResource("/rentarel/tijera.jpg"))); // NOI18N
        btijera.setBorder(BorderFactory.createLineBorder(new Color(0, 0, 0)));
        btijera.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btijeraActionPerformed(evt);
            }
        });

        bpiedra.setIcon(new ImageIcon(getClass().getResource("/rentarel/piedra.jpg"))); // NOI18N
        bpiedra.setBorder(BorderFactory.createLineBorder(new Color(0, 0, 0)));
        bpiedra.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                bpiedraActionPerformed(evt);
            }
        });

        bpapel.setIcon(new ImageIcon(getClass().getResource("/rentarel/papel.jpg"))); // NOI18N
        bpapel.setBorder(BorderFactory.createLineBorder(new Color(0, 0, 0)));
        bpapel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                bpapelActionPerformed(evt);
            }
        });

        label1.setAlignment(Label.CENTER);
        label1.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        label1.setFont(new Font("Dialog", 1, 14)); // NOI18N
        label1.setText("Ronda:");

        // The two result buttons have no listener; they only display the move images once a round
        // is decided.
        ju_opcion.setBorder(BorderFactory.createLineBorder(new Color(0, 0, 0)));

        label2.setAlignment(Label.CENTER);
        label2.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        label2.setFont(new Font("Dialog", 1, 14)); // NOI18N
        label2.setText("Opciones");

        label3.setAlignment(Label.CENTER);
        label3.setFont(new Font("Dialog", 1, 14)); // NOI18N
        label3.setName(""); // NOI18N
        label3.setText("V/S");

        label4.setFont(new Font("Dialog", 1, 14)); // NOI18N
        label4.setText("Jugador");

        label5.setFont(new Font("Dialog", 1, 14)); // NOI18N
        label5.setMinimumSize(new Dimension(70, 23));
        label5.setName(""); // NOI18N
        label5.setText("Ganadas:");

        ju_ganadas.setAlignment(Label.CENTER);
        ju_ganadas.setFont(new Font("Dialog", 1, 14)); // NOI18N
        ju_ganadas.setMinimumSize(new Dimension(20, 23));
        ju_ganadas.setText("0");

        op_opcion.setBorder(BorderFactory.createLineBorder(new Color(0, 0, 0)));

        label6.setAlignment(Label.CENTER);
        label6.setFont(new Font("Dialog", 1, 14)); // NOI18N
        label6.setText("Oponente");

        label7.setFont(new Font("Dialog", 1, 14)); // NOI18N
        label7.setMinimumSize(new Dimension(70, 23));
        label7.setText("Ganadas:");

        op_ganadas.setAlignment(Label.CENTER);
        op_ganadas.setFont(new Font("Dialog", 1, 14)); // NOI18N
        op_ganadas.setMinimumSize(new Dimension(20, 23));
        op_ganadas.setText("0");

        rondas.setAlignment(Label.CENTER);
        rondas.setFont(new Font("Dialog", 1, 14)); // NOI18N
        rondas.setName(""); // NOI18N
        rondas.setText("1");

        lconexion.setAlignment(Label.CENTER);
        lconexion.setFont(new Font("Dialog", 1, 14)); // NOI18N

        lmensaje.setAlignment(Label.CENTER);
        lmensaje.setFont(new Font("Dialog", 1, 14)); // NOI18N

        label8.setFont(new Font("Dialog", 1, 14)); // NOI18N
        label8.setMinimumSize(new Dimension(70, 23));
        label8.setText("Empates:");

        empates.setAlignment(Label.CENTER);
        empates.setFont(new Font("Dialog", 1, 14)); // NOI18N
        empates.setMinimumSize(new Dimension(20, 20));
        empates.setText("0");

        // The horizontal layout puts the three move buttons in a row, with the round counter under
        // the middle one. Below them come the score line and the two result slots separated by
        // "V/S", then the message and connection labels at 350 pixels wide.
        GroupLayout juegoLayout = new GroupLayout(juego);
        juego.setLayout(juegoLayout);
        juegoLayout.setHorizontalGroup(juegoLayout.createParallelGroup(Alignment.LEADING)
            .addGroup(juegoLayout.createSequentialGroup()
                .addGap(25, 25, 25)
                .addGroup(juegoLayout.createParallelGroup(Alignment.TRAILING)
                    .addGroup(juegoLayout.createSequentialGroup()
                        .addComponent(label4, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addGap(179, 179, 179)
                        .addComponent(label6, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addGap(14, 14, 14))
                    .addGroup(juegoLayout.createParallelGroup(Alignment.TRAILING, false)
                        .addComponent(label2, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addGroup(juegoLayout.createSequentialGroup()
                            .addGroup(juegoLayout.createParallelGroup(Alignment.LEADING)
                                .addGroup(juegoLayout.createSequentialGroup()
                                    .addComponent(ju_opcion, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                    .addPreferredGap(ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .addComponent(label3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                    .addPreferredGap(ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                .addGroup(juegoLayout.createSequentialGroup()
                                    .addComponent(label5, GroupLayout.PREFERRED_SIZE, 69, GroupLayout.PREFERRED_SIZE)
                                    .addGap(10, 10, 10)
                                    .addComponent(ju_ganadas, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                    .addGap(25, 25, 25)
                                    .addComponent(label8, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                    .addGap(10, 10, 10)
                                    .addComponent(empates, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                    .addGap(25, 25, 25)))
                            .addGroup(juegoLayout.createParallelGroup(Alignment.LEADING)
                                .addGroup(juegoLayout.createSequentialGroup()
                                    .addComponent(label7, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                    .addGap(10, 10, 10)
                                    .addComponent(op_ganadas, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addComponent(op_opcion, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)))
                    .addComponent(lconexion, Alignment.LEADING, GroupLayout.PREFERRED_SIZE, 350,	GroupLayout.PREFERRED_SIZE)
                    .addComponent(lmensaje, Alignment.LEADING, GroupLayout.PREFERRED_SIZE, 350, GroupLayout.PREFERRED_SIZE)
                    .addGroup(Alignment.LEADING, juegoLayout.createSequentialGroup()
                        .addComponent(bpiedra, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                        .addGap(25, 25, 25)
                        .addGroup(juegoLayout.createParallelGroup(Alignment.LEADING)
                            .addGroup(juegoLayout.createSequentialGroup()
                                .addGap(12, 12, 12)
                                .addComponent(label1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addGap(10, 10, 10)
                                .addComponent(rondas, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                            .addComponent(bpapel, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE))
                        .addGap(25, 25, 25)
                        .addComponent(btijera, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE))))
                .addContainerGap(25, Short.MAX_VALUE))
        );

        // Vertically the order is the title label, the move buttons, the round counter, the player
        // names, the score row, the two result images, then the round message and finally the
        // connection status.
        juegoLayout.setVerticalGroup(
            juegoLayout.createParallelGroup(Alignment.LEADING)
            .addGroup(Alignment.TRAILING, juegoLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(juegoLayout.createParallelGroup(Alignment.TRAILING)
                    .addGroup(juegoLayout.createSequentialGroup()
                        .addComponent(label2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addGroup(juegoLayout.createParallelGroup(Alignment.BASELINE)
                            .addComponent(btijera, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                            .addComponent(bpiedra, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                            .addComponent(bpapel, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addGroup(juegoLayout.createParallelGroup(Alignment.LEADING)
                            .addComponent(label1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .addComponent(rondas, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(label4, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addComponent(label6, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(juegoLayout.createParallelGroup(Alignment.LEADING)
                    .addGroup(juegoLayout.createParallelGroup(Alignment.LEADING)
                        .addComponent(label5, Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(ju_ganadas, Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(label7, Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(op_ganadas, Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addComponent(empates, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(label8, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(juegoLayout.createParallelGroup(Alignment.LEADING)
                    .addComponent(ju_opcion, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                    .addGroup(juegoLayout.createSequentialGroup()
                        .addGap(40, 40, 40)
                        .addComponent(label3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addComponent(op_opcion, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE))
                .addGap(20, 20, 20)
                .addComponent(lmensaje, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(lconexion, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );

        // The game panel fills the frame width. The frame keeps the panel's preferred height, plus
        // a flexible gap of up to 22 pixels below it.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(Alignment.LEADING)
            .addComponent(juego, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(juego, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(0, 22, Short.MAX_VALUE))
        );

        pack();
    }

    /**
     * All three handlers share one pattern: record the local pick, lock the buttons so only one
     * move is sent per round, and send it. They finish the round themselves if the opponent's move
     * is already stored. ju_opc is assigned before the send, so the reader thread sees it if the
     * reply comes at once.
     */
    private void bpiedraActionPerformed(ActionEvent evt) {
        mostrarMensaje("Haz elegido Piedra, esperando oponente...");
        ju_opc = "Piedra";
        bloquearTodo();
        enviarDatos("Piedra");
        if(op_opc!= null) resultadoRonda();
    }

    /**
     * Same sequence as bpiedraActionPerformed, with "Papel" as the move.
     */
    private void bpapelActionPerformed(ActionEvent evt) {
        mostrarMensaje("Haz elegido Papel, esperando oponente...");
        ju_opc = "Papel";
        bloquearTodo();
        enviarDatos("Papel");
        if(op_opc!= null) resultadoRonda();
    }

    /**
     * Same sequence as bpiedraActionPerformed, with "Tijera" as the move.
     */
    private void btijeraActionPerformed(ActionEvent evt) {
        mostrarMensaje("Haz elegido Tijera, esperando oponente...");
        ju_opc = "Tijera";
        bloquearTodo();
        enviarDatos("Tijera");
        if(op_opc!= null) resultadoRonda();
    }

    /**
     * Sends the termination string that ends the peer's read loop in procesarConexion, so the
     * other window shows the connection as finished.
     */
    private void formWindowClosing(WindowEvent evt) {
        // sin conexion aun no hay flujo de salida
        if(salida != null) enviarDatos("Conexión finalizada");
        this.dispose();
    }

    /**
     * Without arguments the game starts as the server. The first argument is otherwise taken as
     * the server's host name or IP. Nimbus is used when installed, and any failure to set it is
     * only logged, leaving the default look and feel.
     */
    public static void main(String args[]) {
        try {
            for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException ex) {
            Logger.getLogger(Juego.class.getName()).log(Level.SEVERE, null, ex);
        } catch (InstantiationException ex) {
            Logger.getLogger(Juego.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            Logger.getLogger(Juego.class.getName()).log(Level.SEVERE, null, ex);
        } catch (UnsupportedLookAndFeelException ex) {
            Logger.getLogger(Juego.class.getName()).log(Level.SEVERE, null, ex);
        }
        
        // The window is created on the event dispatch thread. Its constructor then starts the
        // networking thread.
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                new Juego(args.length > 0 ? args[0] : "-1").setVisible(true);
            }
        });
    }
    
    /**
     * Entry point of the networking thread started by the constructor. It centers the window on
     * the screen and then blocks in realizarConexion for the whole match.
     */
    @Override
    public void run() {
        this.setLocationRelativeTo(null);
        realizarConexion(modo);
    }
    
    private JButton bpapel;
    private JButton bpiedra;
    private JButton btijera;
    private Label empates;
    private JScrollPane jScrollPane1;
    private JTree jTree1;
    private Label ju_ganadas;
    private JButton ju_opcion;
    private JPanel juego;
    private Label label1;
    private Label label2;
    private Label label3;
    private Label label4;
    private Label label5;
    private Label label6;
    private Label label7;
    private Label label8;
    private Label lconexion;
    private Label lmensaje;
    private Label op_ganadas;
    private JButton op_opcion;
    private Label rondas;
}
