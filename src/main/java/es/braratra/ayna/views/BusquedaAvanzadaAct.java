/*
 * Advanced search screen that gathers filters from four spinners and four text fields and hands a
 * search object to MenuAct through the navigation controller. onCreate binds the views and starts
 * LoadDatosAsyncTask, which builds the year list locally and fetches categories, formats and
 * genres from the web service in the background; its onPostExecute then fills the spinners on the
 * UI thread. The three BO lists are written by the task and later read by the search button
 * handler, which maps a spinner position back to a list entry. The back key returns through the
 * same controller with a slide-bottom animation.
 */
package es.braratra.ayna.views;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import es.braratra.ayna.R;
import es.braratra.ayna.application.AynaApplication;
import es.braratra.ayna.bo.BusquedaAvanzadaBO;
import es.braratra.ayna.bo.CategoriaBO;
import es.braratra.ayna.bo.FormatoBO;
import es.braratra.ayna.bo.GeneroBO;
import es.braratra.ayna.bo.UsuarioBO;
import es.braratra.base.BaseControllerActivity;
import android.os.AsyncTask;
import es.braratra.navigation.NavigationController;
import es.braratra.util.Constantes;
import es.braratra.util.Session;
import es.braratra.ws.CallServiceGet;
import es.braratra.ws.Respuesta;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class BusquedaAvanzadaAct extends BaseControllerActivity {

    private EditText etTitulo;
    private EditText etDirector;
    private EditText etActor;
    private EditText etDescripcion;

    private Spinner spAnios;
    private Spinner spCategorias;
    private Spinner spFormatos;
    private Spinner spGeneros;

    private List<CategoriaBO> listCategoria;
    private List<FormatoBO> listFormato;
    private List<GeneroBO> listGenero;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is inflated before super.onCreate, so the base activity's onCreate already
        // runs with this content view in place.
        setContentView(R.layout.busqueda_avanzada_act);
        super.onCreate(savedInstanceState);
        AynaApplication.getFirebaseAnalytics().setCurrentScreen(this, getString(R.string.busqueda_avanzada), getLocalClassName());
        this.initHeader(getString(R.string.busqueda_avanzada));
        spAnios = (Spinner) findViewById(R.id.sp_anio);
        spCategorias = (Spinner) findViewById(R.id.sp_categoria);
        spFormatos = (Spinner) findViewById(R.id.sp_formato);
        spGeneros = (Spinner) findViewById(R.id.sp_genero);
        etTitulo = (EditText) findViewById(R.id.et_titulo);
        etDirector = (EditText) findViewById(R.id.et_director);
        etActor = (EditText) findViewById(R.id.et_actores);
        etDescripcion = (EditText) findViewById(R.id.et_descripcion);
        // The spinners stay without adapters until the task's onPostExecute runs, so the listener
        // below can be attached before any data arrives.
        LoadDatosAsyncTask loadDatosAsyncTask = new LoadDatosAsyncTask();
        loadDatosAsyncTask.execute();
        Button btnBuscar = (Button) findViewById(R.id.btn_buscar);
        btnBuscar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BusquedaAvanzadaBO busquedaAvanzadaBO = new BusquedaAvanzadaBO();
                // The same entity constant is the only parameter sent to the three catalog
                // services in doInBackground.
                busquedaAvanzadaBO.setIdEntidad(Constantes.ENTIDAD.longValue());
                    // Year rows other than "any" are built from integers, so the parse always sees
                    // digits, e.g. the row "1999" becomes 1999.
                    if (String.valueOf(spAnios.getSelectedItem()) != null && !String.valueOf(spAnios.getSelectedItem()).equalsIgnoreCase(getString(R.string.cualquiera))) {
                        int anio = Integer.valueOf((String) spAnios.getSelectedItem());
                        busquedaAvanzadaBO.setAnio(anio);
                    }
                    // Position 0 of each spinner is the "any" entry, so list indexes are shifted by one
                    if (String.valueOf(spCategorias.getSelectedItem()) != null && !String.valueOf(spCategorias.getSelectedItem()).equalsIgnoreCase(getString(R.string.cualquiera))) {
                        // If the catalog load failed, this spinner holds only the "any" row, so
                        // this lookup is not reached with an unset list; selecting position 3
                        // reads listCategoria.get(2).
                        busquedaAvanzadaBO.setIdCategoria(listCategoria.get(spCategorias.getSelectedItemPosition() - 1).getIdCategoria());
                    }
                    if (String.valueOf(spFormatos.getSelectedItem()) != null && !String.valueOf(spFormatos.getSelectedItem()).equalsIgnoreCase(getString(R.string.cualquiera))) {
                        busquedaAvanzadaBO.setIdFormato(listFormato.get(spFormatos.getSelectedItemPosition() - 1).getIdFormato());
                    }
                    if (String.valueOf(spGeneros.getSelectedItem()) != null && !String.valueOf(spGeneros.getSelectedItem()).equalsIgnoreCase(getString(R.string.cualquiera))) {
                        busquedaAvanzadaBO.setIdGenero(listGenero.get(spGeneros.getSelectedItemPosition() - 1).getIdGenero());
                    }
                    // TextUtils.isEmpty treats null and zero-length text as empty, so blank fields
                    // are left unset, while whitespace-only text is still sent.
                    if (!TextUtils.isEmpty(etTitulo.getText()))
                        busquedaAvanzadaBO.setTitulo(etTitulo.getText().toString());
                    if (!TextUtils.isEmpty(etDirector.getText()))
                        busquedaAvanzadaBO.setDirector(etDirector.getText().toString());
                    if (!TextUtils.isEmpty(etActor.getText()))
                        busquedaAvanzadaBO.setActor(etActor.getText().toString());
                    if (!TextUtils.isEmpty(etDescripcion.getText()))
                        busquedaAvanzadaBO.setDescripcion(etDescripcion.getText().toString());
                busquedaAvanzadaBO.setTipoProductos(getTipoProductos());
                // Consulta is cleared and check set to false, so the object carries only the
                // filters set above.
                busquedaAvanzadaBO.setConsulta(null);
                busquedaAvanzadaBO.setCheck(false);
                HashMap<String, Object> parametros = new HashMap<>();
                // MenuAct receives the search object and the online flag through this map.
                parametros.put(Constantes.PARAMS_BUSQUEDA_AVANZADA, busquedaAvanzadaBO);
                parametros.put(Constantes.PARAMS_ONLINE, true);
                // The animation is set before nextNavigation so this transition uses it.
                navigationControllerSpecifiedInstance.setAnimacion(NavigationController.Animation.slideBottom);
                navigationControllerSpecifiedInstance.nextNavigation(activity, parametros, MenuAct.class);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The screen is reported again on each resume, here under a fixed name rather than the
        // localized title used in onCreate.
        AynaApplication.getFirebaseAnalytics().setCurrentScreen(this, "BusquedaAvanzada", getLocalClassName());
    }

    /**
     * Runs with no input and no result value; everything it builds is kept in its own fields and
     * the outer activity's BO lists.
     */
    public class LoadDatosAsyncTask extends AsyncTask<Void, Context, Void> {
        List<String> listadoAnios;
        List<String> listadoCategorias;
        List<String> listadoFormato;
        List<String> listadoGenero;
        private Respuesta respuesta = null;
        private ProgressDialog progressDialog;

        /**
         * The outer activity can still call this private constructor, since the task is nested
         * inside it.
         */
        private LoadDatosAsyncTask() {
        }

        @Override
        protected void onPreExecute() {
            // The guard keeps a task instance from opening a second dialog.
            if (progressDialog == null) {
                progressDialog = ProgressDialog.show(BusquedaAvanzadaAct.this, getString(R.string.cargando), getString(R.string.espere));
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Each string list starts with the "any" row at index 0, which the click handler's
            // position minus one mapping depends on.
            listadoAnios = new ArrayList<String>();
            listadoAnios.add(getString(R.string.cualquiera));
            listadoCategorias = new ArrayList<String>();
            listadoCategorias.add(getString(R.string.cualquiera));
            listadoFormato = new ArrayList<String>();
            listadoFormato.add(getString(R.string.cualquiera));
            listadoGenero = new ArrayList<String>();
            listadoGenero.add(getString(R.string.cualquiera));
            // Years from the current one back to 1900
            int diffYears = Calendar.getInstance().get(Calendar.YEAR) - 1900;
            // The same false flag is passed in two argument slots of every callService call.
            Boolean debug = false;
            // The loop is inclusive, so it adds diffYears + 1 rows; with diffYears of 5 the rows
            // run from the current year down to current minus 5, which is 1900.
            for (int i = 0; i <= diffYears; i++) {
                listadoAnios.add(String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - i));
            }
            // This single-element list is reused for all three service calls.
            List<String> params = new ArrayList<>();
            params.add(Constantes.ENTIDAD.toString());
            // A logged-in user is sent as the header prefix plus their nick with the stored
            // password; without a session the default credentials are used.
            UsuarioBO usuario = Session.getUsuario(BusquedaAvanzadaAct.this);
            if (usuario != null) {
                respuesta = CallServiceGet.callService(BusquedaAvanzadaAct.this, Constantes.CABECERA_USUARIO_SPRING_SECURITY + usuario.getNick(), Session.getPass(BusquedaAvanzadaAct.this), Constantes.URL_BASE, Constantes.URL_CATEGORIAS, params, debug, CategoriaBO.class, 1, debug);
            } else {
                respuesta = CallServiceGet.callService(BusquedaAvanzadaAct.this, Constantes.USUARIO_DEFECTO, Constantes.PASS_DEFECTO, Constantes.URL_BASE, Constantes.URL_CATEGORIAS, params, debug, CategoriaBO.class, 1, debug);
            }
            // Only a non-empty response replaces listCategoria; otherwise the field keeps its
            // previous value and the spinner shows just "any".
            if (respuesta != null && respuesta.getRespuesta() != null && respuesta.getRespuesta().size() > 0) {
                // The element class passed to callService is CategoriaBO.class, which is what this
                // unchecked cast depends on.
                listCategoria = (List<CategoriaBO>) respuesta.getRespuesta();
                if (listCategoria != null) {
                    // Spinner rows after "any" must stay in the same order as listCategoria,
                    // because the click handler maps a selected position back with position - 1.
                    // A nameless entry gets no row, so it leaves the list too.
                    listCategoria.removeIf(categoriaBO -> categoriaBO.getNombre() == null);
                    for (CategoriaBO categoriaBO : listCategoria) {
                        listadoCategorias.add(categoriaBO.getNombre());
                    }
                }
            }
            // The respuesta field is overwritten by each call, so each result is consumed before
            // the next request.
            if (usuario != null) {
                respuesta = CallServiceGet.callService(BusquedaAvanzadaAct.this, Constantes.CABECERA_USUARIO_SPRING_SECURITY + usuario.getNick(), Session.getPass(BusquedaAvanzadaAct.this), Constantes.URL_BASE, Constantes.URL_FORMATOS, params, debug, FormatoBO.class, 1, debug);
            } else {
                respuesta = CallServiceGet.callService(BusquedaAvanzadaAct.this, Constantes.USUARIO_DEFECTO, Constantes.PASS_DEFECTO, Constantes.URL_BASE, Constantes.URL_FORMATOS, params, debug, FormatoBO.class, 1, debug);
            }
            if (respuesta != null && respuesta.getRespuesta() != null && respuesta.getRespuesta().size() > 0) {
                listFormato = (List<FormatoBO>) respuesta.getRespuesta();
                if (listFormato != null) {
                    // Formats are filtered the same way as categories so their positions keep
                    // matching the spinner rows.
                    listFormato.removeIf(formatoBO -> formatoBO.getNombre() == null);
                    for (FormatoBO formatoBO : listFormato) {
                        listadoFormato.add(formatoBO.getNombre());
                    }
                }
            }
            if (usuario != null) {
                respuesta = CallServiceGet.callService(BusquedaAvanzadaAct.this, Constantes.CABECERA_USUARIO_SPRING_SECURITY + usuario.getNick(), Session.getPass(BusquedaAvanzadaAct.this), Constantes.URL_BASE, Constantes.URL_GENEROS, params, debug, GeneroBO.class, 1, debug);
            } else {
                respuesta = CallServiceGet.callService(BusquedaAvanzadaAct.this, Constantes.USUARIO_DEFECTO, Constantes.PASS_DEFECTO, Constantes.URL_BASE, Constantes.URL_GENEROS, params, debug, GeneroBO.class, 1, debug);
            }
            if (respuesta != null && respuesta.getRespuesta() != null && respuesta.getRespuesta().size() > 0) {
                listGenero = (List<GeneroBO>) respuesta.getRespuesta();
                if (listGenero != null) {
                    // Genres follow the same rule: nameless entries leave the list so position
                    // minus one stays aligned.
                    listGenero.removeIf(generoBO -> generoBO.getNombre() == null);
                    for (GeneroBO generoBO : listGenero) {
                        listadoGenero.add(generoBO.getNombre());
                    }
                }
            }
            // The task's type parameters declare Void as the result type, so null is returned.
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // onPostExecute runs on the UI thread and is the only place the four adapters are set;
            // each wraps the list built in doInBackground.
            ArrayAdapter<String> dataAdapterAnio = new ArrayAdapter<String>(BusquedaAvanzadaAct.this, android.R.layout.simple_spinner_item, listadoAnios);
            dataAdapterAnio.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spAnios.setAdapter(dataAdapterAnio);
            ArrayAdapter<String> dataAdapterCate = new ArrayAdapter<String>(BusquedaAvanzadaAct.this, android.R.layout.simple_spinner_item, listadoCategorias);
            dataAdapterCate.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spCategorias.setAdapter(dataAdapterCate);
            ArrayAdapter<String> dataAdapterForm = new ArrayAdapter<String>(BusquedaAvanzadaAct.this, android.R.layout.simple_spinner_item, listadoFormato);
            dataAdapterForm.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spFormatos.setAdapter(dataAdapterForm);
            ArrayAdapter<String> dataAdapterGener = new ArrayAdapter<String>(BusquedaAvanzadaAct.this, android.R.layout.simple_spinner_item, listadoGenero);
            dataAdapterGener.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spGeneros.setAdapter(dataAdapterGener);

            // The dialog is dismissed only when it exists and is still showing.
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

        }
    }

    /**
     * Maps three constant flags to product type codes in fixed order, e.g. the sub and audiotitulo
     * flags on with audiodesc off gives [1, 3]; all flags off gives an empty list.
     */
    private List<Integer> getTipoProductos() {
        List<Integer> tipoSeleccionados = new ArrayList<Integer>();
        if (Constantes.TIPO_PRODUCTOS_SUB) {
            tipoSeleccionados.add(1);
        }
        if (Constantes.TIPO_PRODUCTOS_AUDIODESC) {
            tipoSeleccionados.add(2);
        }
        if (Constantes.TIPO_PRODUCTOS_AUDIOTITULO) {
            tipoSeleccionados.add(3);
        }
        return tipoSeleccionados;
    }

    /**
     * Back is consumed (returns true) and routed through the navigation controller with a
     * slide-bottom animation; every other key falls through to the superclass result.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean result = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                navigationControllerSpecifiedInstance.setAnimacion(NavigationController.Animation.slideBottom);
                navigationControllerSpecifiedInstance.backNavigation(this);
                break;
            }
            default: {
                result = super.onKeyDown(keyCode, event);
                break;
            }
        }
        return result;
    }

}
