/*
 * Stand-in for the content server, written for this project from the app's calls, because the
 * real server can't be reached from here. It speaks the server contract of the app's ws client on
 * this machine's loopback and does the work for real on the small catalogue in stubs/server/data;
 * only the audio-fingerprint matching is a plain stand-in (see HuellaSonora).
 */
package es.braratra.standin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import es.braratra.ayna.bo.RespuestaBO;

public class ServidorContenidos {

	public static final String RUTA_SERVICIO = "/AynaGest/rest/aynarest/";
	public static final String RUTA_IMAGENES = "/AynaGest/resources/images/";
	/** Set, it is the network's speed for downloads: bytes a second. */
	public static final String PROPIEDAD_BYTES_POR_SEGUNDO = "standin.bytesPorSegundo";
	/** Path parameters that each method takes; a call with fewer matches no method. */
	private static final Map<String, Integer> PARAMETROS = Map.of("requiereLogin", 1, "login", 3, "categorias", 1,
			"formatos", 1, "generos", 1, "titulo", 1, "huellas", 1, "prod", 1, "tamanio", 1, "descarga", 1);

	private final HttpServer servidor;
	private final Catalogo catalogo;
	private final Gson gson = new Gson();

	public ServidorContenidos(File datos) throws IOException {
		servidor = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		catalogo = new Catalogo(datos, getUrl() + RUTA_IMAGENES);
		servidor.createContext("/", this::atender);
		servidor.setExecutor(Executors.newCachedThreadPool(tarea -> {
			Thread hilo = new Thread(tarea, "servidor-contenidos");
			hilo.setDaemon(true);
			return hilo;
		}));
		servidor.start();
	}

	public String getUrl() {
		return "http://" + servidor.getAddress().getHostString() + ":" + servidor.getAddress().getPort();
	}

	public String getUrlBase() {
		return getUrl() + RUTA_SERVICIO;
	}

	public void parar() {
		servidor.stop(0);
	}

	private void atender(HttpExchange peticion) throws IOException {
		try {
			String ruta = peticion.getRequestURI().getRawPath();
			if (ruta.startsWith(RUTA_IMAGENES)) {
				File imagen = catalogo.imagen(ruta.substring(RUTA_IMAGENES.length()));
				if (!autorizada(peticion)) {
					texto(peticion, 401, "Unauthorized");
				} else if (imagen == null) {
					texto(peticion, 404, "Not found");
				} else {
					responder(peticion, 200, "image/png", Files.readAllBytes(imagen.toPath()));
				}
			} else if (ruta.startsWith(RUTA_SERVICIO)) {
				List<String> segmentos = new ArrayList<String>();
				for (String segmento : ruta.substring(RUTA_SERVICIO.length()).split("/")) {
					segmentos.add(URLDecoder.decode(segmento, StandardCharsets.UTF_8));
				}
				if (segmentos.size() - 1 < PARAMETROS.getOrDefault(segmentos.get(0), 0)) {
					texto(peticion, 404, "Not found");
				} else {
					metodo(peticion, segmentos.get(0), segmentos.subList(1, segmentos.size()));
				}
			} else {
				texto(peticion, 404, "Not found");
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			json(peticion, 500, RespuestaBO.getErrorServidor());
		} finally {
			peticion.close();
		}
	}

	private void metodo(HttpExchange peticion, String metodo, List<String> p) throws IOException {
		if (metodo.equals("requiereLogin")) {
			json(peticion, 200, catalogo.requiereLogin(p.get(0)));
			return;
		}
		if (metodo.equals("login")) {
			json(peticion, 200, catalogo.login(p.get(0), p.get(1), p.get(2)));
			return;
		}
		if (!autorizada(peticion)) {
			texto(peticion, 401, "Unauthorized");
			return;
		}
		switch (metodo) {
			case "categorias":
				json(peticion, 200, catalogo.categorias(p.get(0)));
				break;
			case "formatos":
				json(peticion, 200, catalogo.formatos(p.get(0)));
				break;
			case "generos":
				json(peticion, 200, catalogo.generos(p.get(0)));
				break;
			case "titulosCategorias":
				json(peticion, 200, catalogo.titulosCategorias(cuerpo(peticion)));
				break;
			case "busquedaTitulos":
				json(peticion, 200, catalogo.busquedaTitulos(cuerpo(peticion)));
				break;
			case "titulo":
				json(peticion, 200, catalogo.titulo(p.get(0)));
				break;
			case "huellas":
				json(peticion, 200, catalogo.huellas(p.get(0), p.size() > 1 ? p.get(1) : null));
				break;
			case "prod":
				json(peticion, 200, catalogo.prod(p.get(0)));
				break;
			case "tamanio":
				json(peticion, 200, catalogo.tamanio(p.get(0)));
				break;
			case "descarga":
				byte[] fichero = catalogo.descarga(p.get(0));
				if (fichero == null) {
					json(peticion, 404, Catalogo.noExiste("el producto", p.get(0)));
				} else {
					descargar(peticion, fichero);
				}
				break;
			case "peticion":
				json(peticion, 200, catalogo.peticion(cuerpo(peticion)));
				break;
			default:
				texto(peticion, 404, "Not found");
		}
	}

	/**
	 * Basic credentials, Base64 in the standard alphabet.
	 */
	private boolean autorizada(HttpExchange peticion) {
		String cabecera = peticion.getRequestHeaders().getFirst("Authorization");
		if (cabecera == null || !cabecera.startsWith("Basic ")) {
			return false;
		}
		String valor = cabecera.substring("Basic ".length()).trim();
		String[] credenciales;
		try {
			credenciales = new String(Base64.getDecoder().decode(valor), StandardCharsets.UTF_8).split(":", 2);
		} catch (IllegalArgumentException e) {
			return false;
		}
		return credenciales.length == 2 && catalogo.credencialesValidas(credenciales[0], credenciales[1]);
	}

	private JsonObject cuerpo(HttpExchange peticion) {
		return gson.fromJson(new InputStreamReader(peticion.getRequestBody(), StandardCharsets.UTF_8), JsonObject.class);
	}

	private void json(HttpExchange peticion, int estado, RespuestaBO respuesta) throws IOException {
		responder(peticion, estado, "application/json; charset=utf-8", gson.toJson(respuesta).getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Sends the file at the network speed that the setting gives, a tenth of a second at a time.
	 */
	private static void descargar(HttpExchange peticion, byte[] fichero) throws IOException {
		String velocidad = System.getProperty(PROPIEDAD_BYTES_POR_SEGUNDO);
		if (velocidad == null) {
			responder(peticion, 200, "application/octet-stream", fichero);
			return;
		}
		int trozo = Math.max(1, Integer.parseInt(velocidad) / 10);
		peticion.getResponseHeaders().set("Content-Type", "application/octet-stream");
		peticion.sendResponseHeaders(200, fichero.length);
		try (OutputStream salida = peticion.getResponseBody()) {
			for (int desde = 0; desde < fichero.length; desde += trozo) {
				salida.write(fichero, desde, Math.min(trozo, fichero.length - desde));
				salida.flush();
				Thread.sleep(100);
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private static void texto(HttpExchange peticion, int estado, String mensaje) throws IOException {
		responder(peticion, estado, "text/plain", mensaje.getBytes(StandardCharsets.UTF_8));
	}

	private static void responder(HttpExchange peticion, int estado, String tipo, byte[] cuerpo) throws IOException {
		peticion.getResponseHeaders().set("Content-Type", tipo);
		peticion.sendResponseHeaders(estado, cuerpo.length);
		try (OutputStream salida = peticion.getResponseBody()) {
			salida.write(cuerpo);
		}
	}
}
