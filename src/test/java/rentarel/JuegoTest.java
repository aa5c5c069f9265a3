package rentarel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Label;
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

    private static Juego anfitrion;

    @BeforeAll
    static void iniciarAnfitrion() throws Exception {
        System.setProperty("rentarel.ipreferencia", "127.0.0.1");
        anfitrion = iniciar();
    }

    @Test
    @Order(1)
    void hospedarEsperaConBotonesBloqueados() throws Exception {
        esperarTexto(anfitrion, "lconexion", "Esperando realizar conexión. Mi IP: 127.0.0.1");
        esperarBotones(anfitrion, false);
    }

    // Inicia una copia como el usuario, por main, y devuelve su ventana
    private static Juego iniciar(String... args) throws Exception {
        Juego.main(args);
        EventQueue.invokeAndWait(() -> { });
        Juego nueva = null;
        for (Frame ventana : Frame.getFrames()) {
            if (ventana instanceof Juego && ventana != anfitrion) nueva = (Juego) ventana;
        }
        return nueva;
    }

    private static Object campo(Juego juego, String nombre) throws Exception {
        Field campo = Juego.class.getDeclaredField(nombre);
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
        long plazo = System.currentTimeMillis() + 10000;
        while (!esperado.equals(valor.call()) && System.currentTimeMillis() < plazo) Thread.sleep(50);
        assertEquals(esperado, valor.call());
    }

    private static void esperarTexto(Juego juego, String etiqueta, String esperado) throws Exception {
        esperar(esperado, () -> texto(juego, etiqueta));
    }

    private static void esperarBotones(Juego juego, boolean habilitados) throws Exception {
        esperar(List.of(habilitados, habilitados, habilitados), () -> List.of(habilitado(juego, "bpiedra"),
                habilitado(juego, "bpapel"), habilitado(juego, "btijera")));
    }
}
