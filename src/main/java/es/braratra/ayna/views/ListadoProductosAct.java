/*
 * Shows the products available for one title, grouped into subtitles, audio descriptions and audio
 * titles. onCreate reads the title, the category and an online flag from the intent extras, sets
 * up the header and footer, then starts LoadProductosAsyncTask. The task shows a progress dialog
 * and, in doInBackground, fetches the title's products from the web service, sorts them into three
 * groups and builds a sectioned adapter. onPostExecute installs that adapter and sets the summary
 * text on the UI thread. The header names of the groups collect in the activity's productosList
 * field, which the adapter receives.
 */
package es.braratra.ayna.views;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import es.braratra.ayna.R;
import es.braratra.ayna.adapter.AdapterProductosItem;
import es.braratra.ayna.adapter.SeparatedListAdapterProductos;
import es.braratra.ayna.application.AynaApplication;
import es.braratra.ayna.bo.CategoriaBO;
import es.braratra.ayna.bo.ProductoBO;
import es.braratra.ayna.bo.TituloBO;
import es.braratra.ayna.bo.UsuarioBO;
import es.braratra.base.BaseControllerActivity;
import android.os.AsyncTask;
import es.braratra.util.Constantes;
import es.braratra.util.Session;
import es.braratra.util.Util;
import es.braratra.ws.CallServiceGet;
import es.braratra.ws.Respuesta;

import java.util.ArrayList;
import java.util.List;

public class ListadoProductosAct extends BaseControllerActivity {

    private TituloBO titulo;
    private CategoriaBO categoriaBO;
    private ListView lvProductos;
    private SeparatedListAdapterProductos adapter;
    /**
     * Holds the header titles of the non-empty groups, appended by the task in the order
     * subtitles, audio descriptions, audio titles. It is never cleared, so a second run of the
     * task would append the headers again.
     */
    private List<String> productosList = new ArrayList<String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.listado_productos_act);
        super.onCreate(savedInstanceState);
        // Stays false when the intent has no extras; the value is passed to initFooter.
        Boolean online = false;
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            titulo = (TituloBO) bundle.get(Constantes.PARAMS_TITULO_BO);
            categoriaBO = (CategoriaBO) bundle.get(Constantes.PARAMS_CATEGORIA_BO);
            online = bundle.getBoolean(Constantes.PARAMS_ONLINE);
        }
        lvProductos = (ListView) findViewById(R.id.lv_listado_productos);
        // titulo comes only from the extras and is dereferenced here and in the task without a
        // null check, so callers must supply PARAMS_TITULO_BO.
        initHeader(titulo.getTitulo());

        setTitle(Util.convertTextViewVoid(titulo.getTitulo()));

        //Cargamos el loading y el menu
        initFooter(online);

        //Pedir datos
        LoadProductosAsyncTask loadProductos = new LoadProductosAsyncTask();
        loadProductos.execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports the screen to Firebase Analytics under a fixed name, with the local class name
        // as the screen class.
        AynaApplication.getFirebaseAnalytics().setCurrentScreen(this,
                "DescargasAudiodesc",
                getLocalClassName());
    }

    /**
     * Loads and groups the products off the main thread. Each instance holds its own three group
     * lists, which doInBackground fills and onPostExecute reads.
     */
    public class LoadProductosAsyncTask extends AsyncTask<Void, Context, Void> {

        private ProgressDialog progressDialog;
        private Respuesta respuesta = null;
        private List<ProductoBO> productoListSubtitulo = new ArrayList<ProductoBO>();
        private List<ProductoBO> productoListAudesc = new ArrayList<ProductoBO>();
        private List<ProductoBO> productoListAudiotitulo = new ArrayList<ProductoBO>();

        private LoadProductosAsyncTask() {
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(ListadoProductosAct.this, ListadoProductosAct.this.getString(R.string.cargando), ListadoProductosAct.this.getString(R.string.espere));
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            List<String> parametros = new ArrayList<String>();
            // The service gets a single parameter, the title id.
            parametros.add(String.valueOf(titulo.getIdTitulo()));
            UsuarioBO usuario = Session.getUsuario(ListadoProductosAct.this);
            // A logged-in user calls with the security header prefix plus the nick and the stored
            // session password. Otherwise the default credentials from Constantes are used, so the
            // product list is still requested.
            if (usuario != null) {
                respuesta = CallServiceGet.callService(ListadoProductosAct.this, Constantes.CABECERA_USUARIO_SPRING_SECURITY + usuario.getNick(), Session.getPass(ListadoProductosAct.this), Constantes.URL_BASE, Constantes.URL_PROD, parametros, false, ProductoBO.class, 1, false);
            } else {
                //El usuario no esta logueado...vamos amostrar info generica.
                respuesta = CallServiceGet.callService(ListadoProductosAct.this, Constantes.USUARIO_DEFECTO, Constantes.PASS_DEFECTO, Constantes.URL_BASE, Constantes.URL_PROD, parametros, false, ProductoBO.class, 1, false);
            }
            // If the call gives no response or a null list, adapter stays null, onPostExecute
            // installs a null adapter, and the no-versions text is shown.
            if (respuesta != null) {
                List<ProductoBO> productoList = (List<ProductoBO>) respuesta.getRespuesta();
                if (productoList != null) {
                    for (ProductoBO producto : productoList) {
                        // Type ids are compared through longValue so that the Long values compare
                        // by value and not by identity. Each product lands in at most one group,
                        // and only when its type matches and the matching Constantes flag is true;
                        // any other product is dropped.
                        if (producto.getIdTipoProducto().longValue() == Constantes.TIPO_PRODUCTO_SUBTITULO.longValue() && Constantes.TIPO_PRODUCTOS_SUB) {
                            productoListSubtitulo.add(producto);
                        } else if (producto.getIdTipoProducto().longValue() == Constantes.TIPO_PRODUCTO_AUDIODESCRIPCION.longValue() && Constantes.TIPO_PRODUCTOS_AUDIODESC) {
                            productoListAudesc.add(producto);
                        } else if (producto.getIdTipoProducto().longValue() == Constantes.TIPO_PRODUCTO_AUDIOTITULO.longValue() && Constantes.TIPO_PRODUCTOS_AUDIOTITULO) {
                            productoListAudiotitulo.add(producto);
                        }
                    }
                    // Headers are added only for non-empty groups, in the same fixed order in
                    // which the sections are added below.
                    if (productoListSubtitulo.size() > 0) {
                        productosList.add(ListadoProductosAct.this.getString(R.string.subtitulos));
                    }
                    if (productoListAudesc.size() > 0) {
                        productosList.add(ListadoProductosAct.this.getString(R.string.audio_descripciones));
                    }
                    if (productoListAudiotitulo.size() > 0) {
                        productosList.add(ListadoProductosAct.this.getString(R.string.audio_titulos));
                    }

                    adapter = new SeparatedListAdapterProductos(activity, productosList);
                    // Section keys run from 0 and skip empty groups. For example, with only audio
                    // descriptions and audio titles present, the keys are "0" and "1", matching
                    // the two headers.
                    int i = 0;
                    if (productoListSubtitulo != null && productoListSubtitulo.size() > 0) {
                        // Passes null where the local listing passes its HuellaBO.
                        adapter.addSection(i + "", new AdapterProductosItem(activity, R.layout.row_productos_item, productoListSubtitulo, navigationControllerSpecifiedInstance, titulo, categoriaBO, null, adapter));
                        i++;
                    }
                    if (productoListAudesc != null && productoListAudesc.size() > 0) {
                        adapter.addSection(i + "", new AdapterProductosItem(activity, R.layout.row_productos_item, productoListAudesc, navigationControllerSpecifiedInstance, titulo, categoriaBO, null, adapter));
                        i++;
                    }
                    if (productoListAudiotitulo != null && productoListAudiotitulo.size() > 0) {
                        adapter.addSection(i + "", new AdapterProductosItem(activity, R.layout.row_productos_item, productoListAudiotitulo, navigationControllerSpecifiedInstance, titulo, categoriaBO, null, adapter));
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            TextView tvInfo = (TextView) findViewById(R.id.tv_info);
            // Any listed group counts as a version of the film.
            if (productoListAudesc.size() > 0 || productoListSubtitulo.size() > 0 || productoListAudiotitulo.size() > 0) {
                tvInfo.setText(getString(R.string.versiones_de_la_pelicula) + " " + titulo.getTitulo());
            } else {
                tvInfo.setText(getString(R.string.no_existen_versiones_de_la_pelicula) + " " + titulo.getTitulo());
            }

            // Runs on the UI thread after doInBackground, so the adapter built there is installed
            // here. The dialog is dismissed only after that.
            lvProductos.setAdapter(adapter);
            progressDialog.dismiss();
        }
    }

}
