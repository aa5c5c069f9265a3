/*
 * Runs two copies of a two-player network round game end to end through their real windows. The
 * host is started with no arguments and the guest by address, then the test checks connection
 * labels, button locking, round results and scores on both sides, and the disconnect. Private
 * fields of Juego are read by reflection. The network and a timer update the windows
 * asynchronously, so every check polls until a deadline. Each test reuses the windows and state
 * left by the previous one, so they only pass in this order.
 */
package rentarel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Label;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JButton;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

// El puerto 12345 es fijo y el servidor nunca se cierra: un solo anfitrion por JVM, y las pruebas van en orden
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class JuegoTest {

    private static Juego anfitrion, invitado;

    @BeforeAll
    static void iniciarAnfitrion() throws Exception {
        // Set before the host starts, since test 1 expects exactly this address in the waiting
        // label.
        System.setProperty("rentarel.ipreferencia", "127.0.0.1");
        anfitrion = iniciar();
    }

    @Test
    @Order(1)
    void hospedarEsperaConBotonesBloqueados() throws Exception {
        esperarTexto(anfitrion, "lconexion", "Esperando realizar conexión. Mi IP: 127.0.0.1");
        // Until a guest connects, the host must not allow a pick.
        esperarBotones(anfitrion, false);
    }

    @Test
    @Order(2)
    void unirseConectaYDesbloqueaAmbos() throws Exception {
        invitado = iniciar("127.0.0.1");
        esperarTexto(invitado, "lconexion", "Conectado a: 127.0.0.1");
        esperarTexto(anfitrion, "lconexion", "Conexión recibida de: 127.0.0.1");
        esperarBotones(invitado, true);
        esperarBotones(anfitrion, true);
    }

    @Test
    @Order(3)
    void rondasSiguenLaReglaEnAmbosLados() throws Exception {
        // Counts are cumulative across calls: the round label runs one ahead, so after the first
        // round it reads 2, the host has 1 win, and the guest is checked for 0 wins and 1 loss.
        jugar("bpiedra", "btijera", "Haz ganado", "Haz perdido", 2, 1, 0, 0);
        jugar("bpapel", "btijera", "Haz perdido", "Haz ganado", 3, 1, 1, 0);
        jugar("btijera", "btijera", "Empate", "Empate", 4, 1, 1, 1);
    }

    @Test
    @Order(4)
    void cerrarUnaVentanaFinalizaLaOtra() throws Exception {
        // Calls windowClosing on every listener on the event thread, which imitates the user
        // closing the guest window without a real system event.
        EventQueue.invokeAndWait(() -> {
            for (WindowListener oyente : invitado.getWindowListeners()) {
                oyente.windowClosing(new WindowEvent(invitado, WindowEvent.WINDOW_CLOSING));
            }
        });
        esperarTexto(anfitrion, "lconexion", "Conexión finalizada");
        esperarBotones(anfitrion, false);
    }

    // Una ronda: elige el anfitrion, luego el invitado; el marcador es el del anfitrion, el invitado lo ve al reves
    private static void jugar(String botonAnfitrion, String botonInvitado, String resultadoAnfitrion,
            String resultadoInvitado, int ronda, int ganadas, int perdidas, int empates) throws Exception {
        pulsar(anfitrion, botonAnfitrion);
        // This message appears only after the host's pick reaches the guest, so the guest's click
        // cannot race ahead of it.
        esperarTexto(invitado, "lmensaje", "Oponente esta esperando...");
        pulsar(invitado, botonInvitado);
        esperarTexto(anfitrion, "lmensaje", resultadoAnfitrion);
        esperarTexto(invitado, "lmensaje", resultadoInvitado);
        esperarMarcador(anfitrion, ronda, ganadas, perdidas, empates);
        // Wins and losses are passed swapped, since the guest sees the same rounds from the other
        // side.
        esperarMarcador(invitado, ronda, perdidas, ganadas, empates);
    }

    // Tras los 3 segundos: ronda y contadores al dia, y los botones otra vez libres
    private static void esperarMarcador(Juego juego, int ronda, int ganadas, int perdidas, int empates)
            throws Exception {
        // The four labels are read as one list in each poll, so the wait passes only when all of
        // them match at the same moment.
        esperar(List.of("" + ronda, "" + ganadas, "" + perdidas, "" + empates), () -> List.of(texto(juego, "rondas"),
                texto(juego, "ju_ganadas"), texto(juego, "op_ganadas"), texto(juego, "empates")));
        esperarBotones(juego, true);
    }

    private static void pulsar(Juego juego, String boton) throws Exception {
        JButton elegido = (JButton) campo(juego, boton);
        // The click runs on the event thread, like a user click, and invokeAndWait returns only
        // once its listeners have run.
        EventQueue.invokeAndWait(() -> elegido.doClick());
    }

    // Inicia una copia como el usuario, por main, y devuelve su ventana
    private static Juego iniciar(String... args) throws Exception {
        Juego.main(args);
        // An empty task flushes the event queue, so any window that main queued for creation
        // exists before the frames are searched.
        EventQueue.invokeAndWait(() -> { });
        Juego nueva = null;
        for (Frame ventana : Frame.getFrames()) {
            // During the host's own start anfitrion is still null, so any Juego matches. If
            // several windows match, the last one listed is kept.
            if (ventana instanceof Juego && ventana != anfitrion) nueva = (Juego) ventana;
        }
        return nueva;
    }

    private static Object campo(Juego juego, String nombre) throws Exception {
        Field campo = Juego.class.getDeclaredField(nombre);
        // This lets reflection read the field whatever its declared access.
        campo.setAccessible(true);
        return campo.get(juego);
    }

    private static String texto(Juego juego, String etiqueta) throws Exception {
        return ((Label) campo(juego, etiqueta)).getText();
    }

    private static boolean habilitado(Juego juego, String boton) throws Exception {
        return ((JButton) campo(juego, boton)).isEnabled();
    }

    // El hilo de red y el Timer de 3 segundos hacen el trabajo: se consulta hasta un plazo
    private static void esperar(Object esperado, Callable<Object> valor) throws Exception {
        // Polls every 50 ms for up to 10 seconds, then makes one final read so that a timeout
        // fails with both the expected and the actual value.
        long plazo = System.currentTimeMillis() + 10000;
        while (!esperado.equals(valor.call()) && System.currentTimeMillis() < plazo) Thread.sleep(50);
        assertEquals(esperado, valor.call());
    }

    private static void esperarTexto(Juego juego, String etiqueta, String esperado) throws Exception {
        esperar(esperado, () -> texto(juego, etiqueta));
    }

    private static void esperarBotones(Juego juego, boolean habilitados) throws Exception {
        // All three buttons must share the same state for the wait to pass.
        esperar(List.of(habilitados, habilitados, habilitados), () -> List.of(habilitado(juego, "bpiedra"),
                habilitado(juego, "bpapel"), habilitado(juego, "btijera")));
    }
}
