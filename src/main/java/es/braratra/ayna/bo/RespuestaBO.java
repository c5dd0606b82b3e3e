/*
 * Builds the reply envelope: an ErrorBO with a code and text, plus the payload already turned into
 * a JSON string. The static factories fix the codes "0" to "3" with their messages.
 */
package es.braratra.ayna.bo;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Date;

public class RespuestaBO {
	/**
	 * Holds JSON text, not the object, and getRespuesta returns this string.
	 */
	private String sRespuesta;
	private ErrorBO error;
	
	public RespuestaBO(){
		super();
	}

	/**
	 * Leaves sRespuesta null, so the reply carries no payload.
	 */
	public RespuestaBO(String codigo, String descripcion){
		this.error = new ErrorBO(codigo, descripcion);
	}

	public RespuestaBO(String codigo, String descripcion, Object o){
		this.error = new ErrorBO(codigo, descripcion);
		this.setRespuesta(o);
	}
	
	public RespuestaBO(Object o){
		this.error = new ErrorBO("0", "Todo Correcto");
		this.setRespuesta(o);
	}
	
	public String getRespuesta() {
		return sRespuesta;
	}
	/**
	 * A null argument leaves the previous JSON untouched. Otherwise Gson writes the object with
	 * every Date as its epoch-millisecond number, so new Date(1000) becomes 1000 instead of a
	 * formatted date string.
	 */
	public void setRespuesta(Object o) {
		if (o!=null){
			GsonBuilder builder = new GsonBuilder();
			builder.registerTypeAdapter(Date.class,
					new JsonSerializer<Date>() {
						@Override
						public JsonElement serialize(Date date,
								Type type,
								JsonSerializationContext context) {
							return new JsonPrimitive(
									date.getTime());
						}
					});
			Gson gson = builder.create();
			this.sRespuesta = gson.toJson(o);
		}
	}

	public ErrorBO getError() {
		return error;
	}
	public void setError(ErrorBO error) {
		this.error = error;
	}
	
	//Getters estandarizados dentro de la aplicación
	public static RespuestaBO getTodoCorrecto(Object objeto) {
		return new RespuestaBO("0","Todo correcto",objeto);
	}
	public static RespuestaBO getEntidadBloqueada() {
		return new RespuestaBO("1","No ha sido posible acceder al sistema. Por favor consulte con el administrador.", null);
	}
	public static RespuestaBO getEntidadCaducada() {
		return new RespuestaBO("2","No ha sido posible acceder al sistema. Por favor pongase en contacto con el administrador.", null);
	}
	public static RespuestaBO getErrorServidor() {
		return new RespuestaBO("3","Ha ocurrido un error interno del servidor. Por favor intentelo de nuevo.", null);
	}

}
