/*
 * Shows one film's details and lets the user go on to its products. When the launching intent
 * carries a title id, LoadPeliculasNotificationAsyncTask fetches that title from the web service
 * in the background and fills the text views. Otherwise the title object passed in the extras is
 * rendered by LoadPeliculasAsyncTask. LoadHuellasAsyncTask fetches the title's huellas and
 * products, and changes what the btn_mas button does when there is exactly one product. All three
 * tasks share the single progressDialog field: a task shows a dialog only when the field is null,
 * and the rendering tasks dismiss it and reset the field to null.
 */
package es.braratra.ayna.views;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import es.braratra.ayna.R;
import es.braratra.ayna.application.AynaApplication;
import es.braratra.ayna.bo.CategoriaBO;
import es.braratra.ayna.bo.HuellaBO;
import es.braratra.ayna.bo.ProductoBO;
import es.braratra.ayna.bo.TituloBO;
import es.braratra.ayna.bo.UsuarioBO;
import es.braratra.base.BaseControllerActivity;
import android.os.AsyncTask;
import es.braratra.navigation.NavigationController;
import es.braratra.util.Constantes;
import es.braratra.util.Session;
import es.braratra.util.Util;
import es.braratra.ws.CallServiceGet;
import es.braratra.ws.Respuesta;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DetallesPeliculaAct extends BaseControllerActivity {

    /**
     * Comes from the extras, or is replaced by the fetched title on the id path. The button
     * listeners read this field when they are clicked, not when they are created, so they see the
     * fetched value.
     */
    private TituloBO titulo;
    /**
     * Set only by LoadHuellasAsyncTask, and only when the service returns a non-empty list.
     * Otherwise it keeps its previous value, which starts as null.
     */
    private List<HuellaBO> listHuellas;
    private List<ProductoBO> listProductos;
    private CategoriaBO categoriaBO;
    /**
     * When non-null, loadView loads the title by this id instead of using the title object from
     * the extras.
     */
    private String idTitulo;

    /**
     * Null means no dialog is in use. A task creates one only when this is null, so tasks that
     * overlap share a single dialog.
     */
    private ProgressDialog progressDialog = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.detalle_peliculas_act);

        super.onCreate(savedInstanceState);

        // If the intent has no extras, titulo, categoriaBO and idTitulo all stay null, and
        // loadView takes the non-id path.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            titulo = (TituloBO) extras.get(Constantes.PARAMS_TITULO_BO);
            categoriaBO = (CategoriaBO) extras.get(Constantes.PARAMS_CATEGORIA_BO);
            idTitulo = extras.getString(Constantes.PARAMS_TITULO);
        }

        loadView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports this screen to Firebase Analytics on every resume, not only on first creation.
        AynaApplication.getFirebaseAnalytics().setCurrentScreen(this, "DescargasPelicula", getLocalClassName());
    }

    /**
     * Sets the header right away only on the direct path. On the id path the title is unknown
     * until the fetch finishes, so onPostExecute sets the header there.
     */
    private void loadView() {
        if (idTitulo != null) {
            new LoadPeliculasNotificationAsyncTask().execute();
        } else {
            new LoadPeliculasAsyncTask().execute();
            if( titulo!= null) {
                initHeader(Util.convertTextViewVoid(titulo.getTitulo()));
                setTitle(Util.convertTextViewVoid(titulo.getTitulo()));
            }
        }


        initFooter(true);

        Button btnMas = (Button)findViewById(R.id.btn_mas);
        // This listener is replaced if LoadHuellasAsyncTask later reaches its onPostExecute.
        btnMas.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The target activity receives the current title and category, plus the online
                // flag set to true.
                HashMap params = new HashMap<String, Object>();
                params.put(Constantes.PARAMS_TITULO_BO, titulo);
                params.put(Constantes.PARAMS_CATEGORIA_BO, categoriaBO);
                params.put(Constantes.PARAMS_ONLINE, true);
                navigationControllerSpecifiedInstance.setAnimacion(NavigationController.Animation.slideToRight);
                navigationControllerSpecifiedInstance.nextNavigation(activity, params, ListadoProductosAct.class);
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Bundle extras = intent.getExtras();
        // Only the id is replaced here. titulo and categoriaBO keep their old values until the
        // fetch overwrites them.
        idTitulo = extras.getString(Constantes.PARAMS_TITULO);
        loadView();
    }

    public class LoadPeliculasNotificationAsyncTask extends AsyncTask<Void, Context, Void> {

        private Respuesta respuesta;

        /**
         * The constructor runs on the thread that creates the task, before execute, so the dialog
         * is on screen before any background work starts.
         */
        private LoadPeliculasNotificationAsyncTask() {
            if (progressDialog == null) {
                progressDialog = ProgressDialog.show(DetallesPeliculaAct.this,
                        getString(R.string.cargando), getString(R.string.espere));
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            List<Object> filtrosTitulos = new ArrayList<>();
            // The service filter is a list whose only element is the title id.
            filtrosTitulos.add(idTitulo);

            // A logged-in user is sent as the security header prefix plus the user's nick, with
            // the session password. With no user in the session, the default credentials are used.
            UsuarioBO usuario = Session.getUsuario(DetallesPeliculaAct.this);
            if (usuario != null) {
                respuesta = CallServiceGet.callService(DetallesPeliculaAct.this,
                        Constantes.CABECERA_USUARIO_SPRING_SECURITY + usuario.getNick(),
                        Session.getPass(DetallesPeliculaAct.this), Constantes.URL_BASE,
                        Constantes.URL_TITULO, filtrosTitulos, false, TituloBO.class,1,false);
            } else {
                respuesta = CallServiceGet.callService(DetallesPeliculaAct.this, Constantes.USUARIO_DEFECTO,
                        Constantes.PASS_DEFECTO, Constantes.URL_BASE,
                        Constantes.URL_TITULO, filtrosTitulos, false, TituloBO.class,1,false);
            }

            // Only the first result is used. On a null or empty response, titulo keeps its earlier
            // value, and onPostExecute renders that value.
            if (respuesta!=null && respuesta.getRespuesta() != null && respuesta.getRespuesta().size() > 0) {
                titulo = (TituloBO) respuesta.getRespuesta().get(0);
                // The category is taken from the fetched title, so btn_mas passes a category that
                // matches it.
                categoriaBO = titulo.getCategoria();
            }

            return null;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onPostExecute(Void result) {
            // If no title is available, no field is filled, but the dialog is still dismissed
            // below.
            if(titulo != null) {
                initHeader(Util.convertTextViewVoid(titulo.getTitulo()));
                setTitle(Util.convertTextViewVoid(titulo.getTitulo()));
                ((TextView)findViewById(R.id.tv_titulo)).setText(Util.convertTextViewVoid(titulo.getTitulo()));
                ((TextView)findViewById(R.id.tv_director)).setText(Util.convertTextViewVoid(titulo.getDirector()));
                ((TextView)findViewById(R.id.tv_actores)).setText(Util.convertTextViewVoid(titulo.getActores()));
                ((TextView)findViewById(R.id.tv_anio)).setText(Util.convertTextViewVoid(titulo.getAnio()));
                ((TextView)findViewById(R.id.tv_pais)).setText(Util.convertTextViewVoid(titulo.getPais()));
                ((TextView)findViewById(R.id.tv_categoria)).setText(Util.convertTextViewVoid(titulo.getCategoria().getNombre()));
                ((TextView)findViewById(R.id.tv_genero)).setText(Util.convertTextViewVoid(titulo.getGenero()));
                ((TextView)findViewById(R.id.tv_duracion)).setText(Util.convertTextViewVoid(Integer.valueOf(titulo.getDuracion().intValue())) + " " + getString(R.string.minutos));
                ((TextView)findViewById(R.id.tv_sinopsis)).setText(Util.convertTextViewVoid(titulo.getSinopsis()));
            }

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Resetting the field to null lets the next task show a new dialog.
            progressDialog = null;
        }
    }

    /**
     * The background step does no work. This task only moves rendering of the title from the
     * extras into onPostExecute on the UI thread, with the dialog shown while it waits.
     */
    public class LoadPeliculasAsyncTask extends AsyncTask<Void, Context, Void> {

        private LoadPeliculasAsyncTask() {
            if (progressDialog == null) {
                progressDialog = ProgressDialog.show(DetallesPeliculaAct.this,
                        getString(R.string.cargando), getString(R.string.espere));
            }
        }

        @Override
        protected Void doInBackground(Void... params) {

            return null;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onPostExecute(Void result) {
            // Each field also gets a content description that puts its label first, for example
            // the director string, ": ", then the name, so screen readers announce which field it
            // is.
            TextView tvTitulo= (TextView)findViewById(R.id.tv_titulo);
            tvTitulo.setText(Util.convertTextViewVoid(titulo.getTitulo()));
            tvTitulo.setContentDescription(getString(R.string.titulo) + ": " + Util.convertTextViewVoid(titulo.getTitulo()));

            TextView tvDirector= (TextView)findViewById(R.id.tv_director);
            tvDirector.setText(Util.convertTextViewVoid(titulo.getDirector()));
            tvDirector.setContentDescription(getString(R.string.director) + ": " + Util.convertTextViewVoid(titulo.getDirector()));

            TextView tvActores= (TextView)findViewById(R.id.tv_actores);
            tvActores.setText(Util.convertTextViewVoid(titulo.getActores()));
            tvActores.setContentDescription(getString(R.string.actores) + ": " + Util.convertTextViewVoid(titulo.getActores()));

            TextView tvAnio= (TextView)findViewById(R.id.tv_anio);
            tvAnio.setText(Util.convertTextViewVoid(titulo.getAnio()));
            tvAnio.setContentDescription(getString(R.string.anio) + ": " + Util.convertTextViewVoid(titulo.getAnio()));

            TextView tvPais= (TextView)findViewById(R.id.tv_pais);
            tvPais.setText(Util.convertTextViewVoid(titulo.getPais()));
            tvPais.setContentDescription(getString(R.string.pais) + ": " + Util.convertTextViewVoid(titulo.getPais()));

            TextView tvCategoria= (TextView)findViewById(R.id.tv_categoria);
            // The title must have a category here, because its name is read without a null check.
            tvCategoria.setText(Util.convertTextViewVoid(titulo.getCategoria().getNombre()));
            tvCategoria.setContentDescription(getString(R.string.categoria) + ": " + Util.convertTextViewVoid(titulo.getCategoria().getNombre()));

            TextView tvGenero= (TextView)findViewById(R.id.tv_genero);
            tvGenero.setText(Util.convertTextViewVoid(titulo.getGenero()));
            tvGenero.setContentDescription(getString(R.string.genero) + ": " + Util.convertTextViewVoid(titulo.getGenero()));

            TextView tvDuracion= (TextView)findViewById(R.id.tv_duracion);
            tvDuracion.setText(Util.convertTextViewVoid(Integer.valueOf(titulo.getDuracion().intValue())) + " " + getString(R.string.minutos));
            // The description reuses the same minutes text as the visible field, with the duration
            // label in front.
            tvDuracion.setContentDescription(getString(R.string.duracion) + ": " + Util.convertTextViewVoid(Integer.valueOf(titulo.getDuracion().intValue())) + " " + getString(R.string.minutos));

            TextView tvSinopsis= (TextView)findViewById(R.id.tv_sinopsis);
            tvSinopsis.setText(Util.convertTextViewVoid(titulo.getSinopsis()));
            tvSinopsis.setContentDescription(getString(R.string.sinopsis) + ": " + Util.convertTextViewVoid(titulo.getSinopsis()));

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
    }


    /**
     * Makes two service calls in sequence, one for huellas and one for products, and both write
     * into the same respuesta field.
     */
    public class LoadHuellasAsyncTask extends AsyncTask<Void, Context, Void> {

        private Respuesta respuesta = null;

        private LoadHuellasAsyncTask() {
        }

        @Override
        protected void onPreExecute() {
            // Unlike the other tasks, this one shows the dialog in onPreExecute. That still runs
            // on the UI thread, just before doInBackground.
            if (progressDialog == null) {
                progressDialog = ProgressDialog.show(DetallesPeliculaAct.this,
                        getString(R.string.cargando), getString(R.string.espere));
            }
        }

        @Override
        protected Void doInBackground(Void... params) {

            List<Object> filtrosHuellas = new ArrayList<>();
            // The title's numeric id is turned into a string and used as the only filter for both
            // calls.
            filtrosHuellas.add(titulo.getIdTitulo().toString());

            // -----------------------
            //  CARGAMOS LAS HUELLAS
            // -----------------------
            UsuarioBO usuario = Session.getUsuario(DetallesPeliculaAct.this);
            if(usuario != null) {
                respuesta = CallServiceGet.callService(DetallesPeliculaAct.this,
                        Constantes.CABECERA_USUARIO_SPRING_SECURITY + usuario.getNick(),
                        Session.getPass(DetallesPeliculaAct.this), Constantes.URL_BASE,
                        Constantes.URL_HUELLA, filtrosHuellas, false, HuellaBO.class, 1, false);
            } else {
                respuesta = CallServiceGet.callService(DetallesPeliculaAct.this, Constantes.USUARIO_DEFECTO,
                        Constantes.PASS_DEFECTO, Constantes.URL_BASE,
                        Constantes.URL_HUELLA, filtrosHuellas, false, HuellaBO.class, 1, false);
            }

            if (respuesta!=null && respuesta.getRespuesta() != null
                    && respuesta.getRespuesta().size() > 0) {
                listHuellas = (List<HuellaBO>) respuesta.getRespuesta();
            }


            // The second call reuses the same filter list and overwrites respuesta, so the huellas
            // result must be read before this point.
            if(usuario != null) {
                respuesta = CallServiceGet.callService(DetallesPeliculaAct.this,
                        Constantes.CABECERA_USUARIO_SPRING_SECURITY + usuario.getNick(),
                        Session.getPass(DetallesPeliculaAct.this), Constantes.URL_BASE,
                        Constantes.URL_PROD, filtrosHuellas, false, ProductoBO.class,1,false);
            } else {
                respuesta = CallServiceGet.callService(DetallesPeliculaAct.this, Constantes.USUARIO_DEFECTO,
                        Constantes.PASS_DEFECTO, Constantes.URL_BASE,
                        Constantes.URL_PROD, filtrosHuellas, false, ProductoBO.class,1,false);
            }

            if (respuesta!= null && respuesta.getRespuesta() != null
                    && respuesta.getRespuesta().size() > 0) {
                listProductos = (List<ProductoBO>) respuesta.getRespuesta();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            Button btnMas = (Button)findViewById(R.id.btn_mas);
            // With exactly one product, the button label changes to the reproducir string.
            // Otherwise the button keeps the label it already had.
            if(listProductos != null && listProductos.size() == 1){
                btnMas.setText(getString(R.string.reproducir));
            }

            // Replaces the listener installed by loadView.
            btnMas.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The branch is chosen by comparing the button's current text, ignoring case,
                    // with the reproducir string. Any other label navigates to the product list,
                    // as before.
                    if (!((Button)v).getText().toString().equalsIgnoreCase(getString(R.string.reproducir))) {
                        HashMap params = new HashMap<String, Object>();
                        params.put(Constantes.PARAMS_TITULO_BO, titulo);
                        params.put(Constantes.PARAMS_CATEGORIA_BO, categoriaBO);
                        params.put(Constantes.PARAMS_ONLINE, true);
                        navigationControllerSpecifiedInstance.setAnimacion(NavigationController.Animation.slideToRight);
                        navigationControllerSpecifiedInstance.nextNavigation(activity, params, ListadoProductosAct.class);
                    } else {
                        // With two or more huellas, a chooser lists each huella's informacion
                        // text. With one or none, a plain "Reproducir" toast is shown instead.
                        if(listHuellas != null && listHuellas.size() > 1){
                            List<String> elements = new ArrayList<>();
                            for(HuellaBO huella : listHuellas) {
                                elements.add(huella.getInformacion());
                            }
                            final CharSequence[] arrayElements = elements.toArray(new CharSequence[elements.size()]);
                            AlertDialog.Builder builder = new AlertDialog.Builder(DetallesPeliculaAct.this);
                            builder.setTitle(getString(R.string.selec_huella));
                            builder.setItems(arrayElements, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // The index which refers to arrayElements, which was built in
                                    // the same order as listHuellas, so the same index picks the
                                    // matching huella.
                                    Util.showToast(DetallesPeliculaAct.this, listHuellas.get(which).getInformacion());
                                }
                            });
                            // The cancel handler is empty. The button only closes the dialog.
                            builder.setNegativeButton(getString(R.string.cancelar), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                            builder.show();

                        } else {
                            Util.showToast(DetallesPeliculaAct.this, "Reproducir");
                        }

                    }
                }
            });

            // This method does not dismiss the dialog it showed. The new task finds progressDialog
            // still set, so it reuses that dialog and dismisses it when it finishes rendering.
            new LoadPeliculasAsyncTask().execute();
        }
    }


}
