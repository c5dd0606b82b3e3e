/*
 * Part of the stand-in for the content server (see ServidorContenidos): the catalogue in
 * stubs/server/data/catalogo.json and the server's methods over it. Each method answers a
 * RespuestaBO, the app's own answer type.
 */
package es.braratra.standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import es.braratra.ayna.bo.RespuestaBO;

public class Catalogo {

	/** Set to "true" or "false", it stands in for the entity's requiereLogin flag. */
	public static final String PROPIEDAD_REQUIERE_LOGIN = "standin.requiereLogin";

	private final File datos;
	private final JsonObject catalogo;
	private final String urlImagenes;

	public Catalogo(File datos, String urlImagenes) throws IOException {
		this.datos = datos;
		this.urlImagenes = urlImagenes;
		try (Reader reader = new InputStreamReader(Files.newInputStream(new File(datos, "catalogo.json").toPath()), StandardCharsets.UTF_8)) {
			this.catalogo = new Gson().fromJson(reader, JsonObject.class);
		}
	}

	// ---- métodos del servidor ----

	public RespuestaBO requiereLogin(String entidad) {
		if (!esEntidad(entidad)) {
			return entidadDesconocida(entidad);
		}
		boolean requiere = Boolean.parseBoolean(System.getProperty(PROPIEDAD_REQUIERE_LOGIN,
				catalogo.getAsJsonObject("entidad").get("requiereLogin").getAsString()));
		JsonObject respuesta = new JsonObject();
		respuesta.addProperty("requiere", requiere);
		return RespuestaBO.getTodoCorrecto(respuesta);
	}

	public RespuestaBO login(String entidad, String nick, String md5) {
		if (!esEntidad(entidad)) {
			return entidadDesconocida(entidad);
		}
		JsonObject usuario = buscarPorId("usuarios", "nick", nick);
		if (usuario == null || !md5(usuario.get("password").getAsString()).equals(md5)) {
			return new RespuestaBO("1", "La contraseña no es correcta");
		}
		JsonObject respuesta = new JsonObject();
		respuesta.addProperty("nick", nick);
		return RespuestaBO.getTodoCorrecto(respuesta);
	}

	/**
	 * The guest's credentials, or the prefix and a user's nick with the MD5 of that user's
	 * password.
	 */
	public boolean credencialesValidas(String user, String pass) {
		JsonObject invitado = catalogo.getAsJsonObject("invitado");
		if (invitado.get("usuario").getAsString().equals(user) && invitado.get("password").getAsString().equals(pass)) {
			return true;
		}
		String prefijo = catalogo.get("prefijoUsuario").getAsString();
		JsonObject usuario = user.startsWith(prefijo) ? buscarPorId("usuarios", "nick", user.substring(prefijo.length())) : null;
		return usuario != null && md5(usuario.get("password").getAsString()).equals(pass);
	}

	public RespuestaBO categorias(String entidad) {
		if (!esEntidad(entidad)) {
			return entidadDesconocida(entidad);
		}
		JsonArray categorias = new JsonArray();
		for (JsonElement categoria : lista("categorias")) {
			categorias.add(categoria((JsonObject) categoria));
		}
		return RespuestaBO.getTodoCorrecto(categorias);
	}

	public RespuestaBO formatos(String entidad) {
		return esEntidad(entidad) ? RespuestaBO.getTodoCorrecto(lista("formatos")) : entidadDesconocida(entidad);
	}

	public RespuestaBO generos(String entidad) {
		return esEntidad(entidad) ? RespuestaBO.getTodoCorrecto(lista("generos")) : entidadDesconocida(entidad);
	}

	/**
	 * Each category that has titles matching the search, with how many.
	 */
	public RespuestaBO titulosCategorias(JsonObject busqueda) {
		List<JsonObject> encontrados = buscar(busqueda);
		JsonArray respuesta = new JsonArray();
		for (JsonElement categoria : lista("categorias")) {
			long idCategoria = ((JsonObject) categoria).get("idCategoria").getAsLong();
			int numTitulos = 0;
			for (JsonObject titulo : encontrados) {
				if (titulo.get("idCategoria").getAsLong() == idCategoria) {
					numTitulos++;
				}
			}
			if (numTitulos > 0) {
				JsonObject tituloCategoria = new JsonObject();
				tituloCategoria.add("tipotitulo", categoria((JsonObject) categoria));
				tituloCategoria.addProperty("numTitulos", numTitulos);
				respuesta.add(tituloCategoria);
			}
		}
		return RespuestaBO.getTodoCorrecto(respuesta);
	}

	/**
	 * One page of the titles matching the search: page "indice" of "numRes" titles.
	 */
	public RespuestaBO busquedaTitulos(JsonObject busqueda) {
		List<JsonObject> encontrados = buscar(busqueda);
		int numRes = entero(busqueda, "numRes");
		int desde = numRes > 0 ? entero(busqueda, "indice") * numRes : 0;
		int hasta = numRes > 0 ? Math.min(desde + numRes, encontrados.size()) : encontrados.size();
		JsonArray pagina = new JsonArray();
		for (int i = desde; i < hasta; i++) {
			pagina.add(titulo(encontrados.get(i)));
		}
		return RespuestaBO.getTodoCorrecto(pagina);
	}

	public RespuestaBO titulo(String idTitulo) {
		JsonObject titulo = buscarPorId("titulos", "idTitulo", idTitulo);
		return titulo == null ? noExiste("el título", idTitulo) : RespuestaBO.getTodoCorrecto(titulo(titulo));
	}

	public RespuestaBO huellas(String idTitulo, String idFormato) {
		if (buscarPorId("titulos", "idTitulo", idTitulo) == null) {
			return noExiste("el título", idTitulo);
		}
		JsonArray huellas = new JsonArray();
		for (JsonElement elemento : lista("huellas")) {
			JsonObject huella = (JsonObject) elemento;
			if (huella.get("idPelicula").getAsString().equals(idTitulo)
					&& (idFormato == null || huella.get("idFormato").getAsString().equals(idFormato))) {
				JsonObject respuesta = new JsonObject();
				respuesta.add("idHuella", huella.get("idHuella"));
				respuesta.add("idPelicula", huella.get("idPelicula"));
				respuesta.add("idioma", huella.get("idioma"));
				respuesta.add("formato", buscarPorId("formatos", "idFormato", huella.get("idFormato").getAsString()));
				huellas.add(respuesta);
			}
		}
		return RespuestaBO.getTodoCorrecto(huellas);
	}

	public RespuestaBO prod(String idTitulo) {
		if (buscarPorId("titulos", "idTitulo", idTitulo) == null) {
			return noExiste("el título", idTitulo);
		}
		JsonArray productos = new JsonArray();
		for (JsonElement elemento : lista("productos")) {
			JsonObject producto = (JsonObject) elemento;
			if (producto.get("idPelicula").getAsString().equals(idTitulo)) {
				JsonObject respuesta = producto.deepCopy();
				respuesta.remove("fichero");
				respuesta.remove("idFormato");
				respuesta.add("formato", buscarPorId("formatos", "idFormato", producto.get("idFormato").getAsString()));
				productos.add(respuesta);
			}
		}
		return RespuestaBO.getTodoCorrecto(productos);
	}

	public RespuestaBO tamanio(String idProducto) throws IOException {
		byte[] fichero = descarga(idProducto);
		if (fichero == null) {
			return noExiste("el producto", idProducto);
		}
		double kb = fichero.length / 1024.0;
		String tamanio = kb < 1024 ? String.format(Locale.forLanguageTag("es-ES"), "%.1f KB", kb)
				: String.format(Locale.forLanguageTag("es-ES"), "%.1f MB", kb / 1024);
		return RespuestaBO.getTodoCorrecto(tamanio);
	}

	/**
	 * The product's file: the subtitle JSON, or the audio-description folder zipped. Null for an
	 * unknown product.
	 */
	public byte[] descarga(String idProducto) throws IOException {
		JsonObject producto = buscarPorId("productos", "idProducto", idProducto);
		if (producto == null) {
			return null;
		}
		File fichero = new File(datos, producto.get("fichero").getAsString());
		if (!fichero.isDirectory()) {
			return Files.readAllBytes(fichero.toPath());
		}
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		try (ZipOutputStream out = new ZipOutputStream(zip)) {
			File[] ficheros = fichero.listFiles();
			Arrays.sort(ficheros);
			for (File entrada : ficheros) {
				out.putNextEntry(new ZipEntry(entrada.getName()));
				out.write(Files.readAllBytes(entrada.toPath()));
				out.closeEntry();
			}
		}
		return zip.toByteArray();
	}

	/**
	 * Places a recording (Base64) in the reference of its fingerprint: the second where it starts,
	 * "repetir" when it matches nowhere, "error" for an unknown fingerprint.
	 */
	public RespuestaBO peticion(JsonObject peticion) {
		String idHuella = peticion.get("idHuella").getAsString();
		JsonObject respuesta = new JsonObject();
		JsonObject huella = buscarPorId("huellas", "idHuella", idHuella);
		if (huella == null) {
			respuesta.addProperty("error", 1);
			respuesta.addProperty("repetir", true);
			return RespuestaBO.getTodoCorrecto(respuesta);
		}
		byte[] grabacion = Base64.getMimeDecoder().decode(peticion.get("b64File3gp").getAsString());
		Double segundo = HuellaSonora.situar(referencia(Long.parseLong(idHuella)), grabacion);
		respuesta.add("idPelicula", huella.get("idPelicula"));
		if (segundo == null) {
			respuesta.addProperty("repetir", true);
		} else {
			respuesta.addProperty("tiempoResultado", segundo);
		}
		return RespuestaBO.getTodoCorrecto(respuesta);
	}

	/**
	 * The reference of a fingerprint, as long as its film.
	 */
	public byte[] referencia(long idHuella) {
		JsonObject huella = buscarPorId("huellas", "idHuella", String.valueOf(idHuella));
		JsonObject titulo = buscarPorId("titulos", "idTitulo", huella.get("idPelicula").getAsString());
		return HuellaSonora.referencia(idHuella, titulo.get("duracion").getAsInt() * 60);
	}

	public File imagen(String nombre) {
		for (JsonElement categoria : lista("categorias")) {
			if (((JsonObject) categoria).get("imagen").getAsString().equals(nombre)) {
				return new File(datos, "imagenes/" + nombre);
			}
		}
		return null;
	}

	// ---- búsqueda ----

	private List<JsonObject> buscar(JsonObject busqueda) {
		List<Predicate<JsonObject>> filtros = new ArrayList<Predicate<JsonObject>>();
		String consulta = texto(busqueda, "consulta");
		if (consulta != null) {
			boolean soloTitulo = busqueda.has("check") && busqueda.get("check").getAsBoolean();
			filtros.add(t -> contiene(t, "titulo", consulta)
					|| (!soloTitulo && (contiene(t, "director", consulta) || contiene(t, "actores", consulta))));
		}
		String[][] partes = {{"titulo", "titulo"}, {"director", "director"}, {"actor", "actores"}, {"descripcion", "sinopsis"}};
		for (String[] parte : partes) {
			String valor = texto(busqueda, parte[0]);
			if (valor != null) {
				filtros.add(t -> contiene(t, parte[1], valor));
			}
		}
		int anio = entero(busqueda, "anio");
		if (anio != 0) {
			filtros.add(t -> t.get("anio").getAsInt() == anio);
		}
		for (String campo : new String[] {"idCategoria", "idGenero"}) {
			if (busqueda.has(campo) && !busqueda.get(campo).isJsonNull()) {
				long id = busqueda.get(campo).getAsLong();
				filtros.add(t -> t.get(campo).getAsLong() == id);
			}
		}
		if (busqueda.has("idFormato") && !busqueda.get("idFormato").isJsonNull()) {
			long idFormato = busqueda.get("idFormato").getAsLong();
			filtros.add(t -> tieneProducto(t, p -> p.get("idFormato").getAsLong() == idFormato));
		}
		if (busqueda.has("tipoProductos") && busqueda.getAsJsonArray("tipoProductos").size() > 0) {
			JsonArray tipos = busqueda.getAsJsonArray("tipoProductos");
			filtros.add(t -> tieneProducto(t, p -> tipos.contains(p.get("idTipoProducto"))));
		}
		List<JsonObject> encontrados = new ArrayList<JsonObject>();
		for (JsonElement elemento : lista("titulos")) {
			JsonObject titulo = (JsonObject) elemento;
			if (filtros.stream().allMatch(filtro -> filtro.test(titulo))) {
				encontrados.add(titulo);
			}
		}
		return encontrados;
	}

	private boolean tieneProducto(JsonObject titulo, Predicate<JsonObject> condicion) {
		for (JsonElement producto : lista("productos")) {
			if (((JsonObject) producto).get("idPelicula").equals(titulo.get("idTitulo")) && condicion.test((JsonObject) producto)) {
				return true;
			}
		}
		return false;
	}

	private static boolean contiene(JsonObject titulo, String campo, String parte) {
		return titulo.get(campo).getAsString().toLowerCase(Locale.ROOT).contains(parte.toLowerCase(Locale.ROOT));
	}

	private static String texto(JsonObject objeto, String campo) {
		JsonElement valor = objeto.get(campo);
		return valor == null || valor.isJsonNull() || valor.getAsString().isEmpty() ? null : valor.getAsString();
	}

	private static int entero(JsonObject objeto, String campo) {
		return objeto.has(campo) ? objeto.get(campo).getAsInt() : 0;
	}

	// ---- objetos de respuesta ----

	private JsonObject categoria(JsonObject categoria) {
		JsonObject respuesta = new JsonObject();
		respuesta.add("idCategoria", categoria.get("idCategoria"));
		respuesta.add("nombre", categoria.get("nombre"));
		respuesta.addProperty("urlImagen", urlImagenes + categoria.get("imagen").getAsString());
		return respuesta;
	}

	private JsonObject titulo(JsonObject titulo) {
		JsonObject respuesta = titulo.deepCopy();
		respuesta.remove("idCategoria");
		respuesta.remove("idGenero");
		respuesta.add("categoria", categoria(buscarPorId("categorias", "idCategoria", titulo.get("idCategoria").getAsString())));
		respuesta.add("genero", buscarPorId("generos", "idGenero", titulo.get("idGenero").getAsString()).get("nombre"));
		return respuesta;
	}

	// ---- datos ----

	private JsonArray lista(String nombre) {
		return catalogo.getAsJsonArray(nombre);
	}

	private JsonObject buscarPorId(String lista, String campo, String id) {
		for (JsonElement elemento : lista(lista)) {
			if (((JsonObject) elemento).get(campo).getAsString().equals(id)) {
				return (JsonObject) elemento;
			}
		}
		return null;
	}

	private boolean esEntidad(String entidad) {
		return catalogo.getAsJsonObject("entidad").get("id").getAsString().equals(entidad);
	}

	private static RespuestaBO entidadDesconocida(String entidad) {
		return new RespuestaBO("1", "La entidad " + entidad + " no existe");
	}

	static RespuestaBO noExiste(String que, String id) {
		return new RespuestaBO("3", "No existe " + que + " " + id);
	}

	static String md5(String texto) {
		try {
			byte[] hash = MessageDigest.getInstance("MD5").digest(texto.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, hash));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
