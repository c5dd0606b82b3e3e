/*
 * Shows the product versions of one title from a list passed in the intent extras, with no service
 * call, and lets the user start playback of the chosen versions. onCreate reads the title, a
 * HuellaBO, the category and the product list. It then sets the header, title, info text and
 * footer, wires the play button and runs LoadProductosAsyncTask. The task groups the products into
 * subtitles, audio descriptions and audio titles and builds a sectioned adapter, passing the
 * HuellaBO to each section. Two public setters record the selected products, which the play button
 * forwards to SubtitulosAct.
 */
package es.braratra.ayna.views;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import es.braratra.ayna.R;
import es.braratra.ayna.adapter.AdapterProductosItem;
import es.braratra.ayna.adapter.SeparatedListAdapterProductos;
import es.braratra.ayna.application.AynaApplication;
import es.braratra.ayna.bo.CategoriaBO;
import es.braratra.ayna.bo.HuellaBO;
import es.braratra.ayna.bo.ProductoBO;
import es.braratra.ayna.bo.TituloBO;
import es.braratra.base.BaseControllerActivity;
import android.os.AsyncTask;
import es.braratra.navigation.NavigationController;
import es.braratra.util.Constantes;
import es.braratra.util.Util;
import es.braratra.ws.Respuesta;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListadoProductosLocalAct extends BaseControllerActivity {

    private TituloBO titulo;
    /**
     * Replaced outright by the list from the extras. It is null if the extras lack
     * PARAMS_PRODUCTO_LIST, and then no adapter is built.
     */
    private List<ProductoBO> productosList = new ArrayList<ProductoBO>();
    private ListView lvProductos;
    private SeparatedListAdapterProductos adapter;
    /**
     * Header titles of the non-empty groups, appended in the order subtitles, audio descriptions,
     * audio titles.
     */
    private List<String> productosStringList = new ArrayList<String>();
    private HuellaBO huella;
    private CategoriaBO categoriaBO;

    /**
     * Selections stored by setProductoSubtitulo and setPorductoAudi. Both start null and are read
     * only when the play button is clicked.
     */
    private ProductoBO producto;
    private ProductoBO productoSim;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.listado_productos_act);
        super.onCreate(savedInstanceState);

        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            titulo = (TituloBO) bundle.get(Constantes.PARAMS_TITULO_BO);
            huella = (HuellaBO) bundle.get(Constantes.PARAMS_HUELA);
            categoriaBO = (CategoriaBO) bundle.get(Constantes.PARAMS_CATEGORIA_BO);
            productosList = (List<ProductoBO>) bundle.get(Constantes.PARAMS_PRODUCTO_LIST);
        }
        lvProductos = (ListView) findViewById(R.id.lv_listado_productos);
        initHeader(titulo.getTitulo());

        setTitle(Util.convertTextViewVoid(titulo.getTitulo()));
        TextView tvInfo = (TextView) findViewById(R.id.tv_info);
        // The versions text is set here unconditionally, before any grouping, so it shows even
        // when the supplied list turns out empty.
        tvInfo.setText(getString(R.string.versiones_de_la_pelicula) + " " + titulo.getTitulo());

        //Cargamos el loading y el menu
        initFooter(false);

        Button reproducir = (Button) findViewById(R.id.btn_reproducir);
        reproducir.setVisibility(View.VISIBLE);
        reproducir.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                HashMap<String, Object> bundle = new HashMap<String, Object>();
                // If only producto is set, it goes under PARAMS_PRODUCTO. If only productoSim is
                // set, it also goes under PARAMS_PRODUCTO. If both are set, producto keeps
                // PARAMS_PRODUCTO and productoSim goes under PARAMS_PRODUCTO_SIM.
                if (producto != null && productoSim == null) {
                    bundle.put(Constantes.PARAMS_PRODUCTO, producto);
                } else if (producto == null && productoSim != null) {
                    bundle.put(Constantes.PARAMS_PRODUCTO, productoSim);
                } else if (producto != null && productoSim != null) {
                    bundle.put(Constantes.PARAMS_PRODUCTO, producto);
                    bundle.put(Constantes.PARAMS_PRODUCTO_SIM, productoSim);
                }
                // With neither product selected, the min_product toast is shown and nothing
                // navigates. Otherwise the title and HuellaBO are added, the slideTop animation is
                // set on the navigation controller, and SubtitulosAct opens with the map as its
                // bundle.
                if (producto == null && productoSim == null) {
                    Util.showToast(activity, getString(R.string.min_product));
                } else {
                    bundle.put(Constantes.PARAMS_TITULO_BO, titulo);
                    bundle.put(Constantes.PARAMS_HUELA, huella);
                    navigationControllerSpecifiedInstance.setAnimacion(NavigationController.Animation.slideTop);
                    navigationControllerSpecifiedInstance.nextNavigation(activity, bundle, SubtitulosAct.class);
                }
            }
        });

        //Pedir datos
        LoadProductosAsyncTask loadProductos = new LoadProductosAsyncTask();
        loadProductos.execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AynaApplication.getFirebaseAnalytics().setCurrentScreen(this,
                "AudiodescripcionesListado",
                getLocalClassName());
    }

    /**
     * Groups the supplied products off the main thread and builds the adapter. Each instance keeps
     * its own three group lists.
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
            progressDialog = ProgressDialog.show(ListadoProductosLocalAct.this, ListadoProductosLocalAct.this.getString(R.string.cargando), ListadoProductosLocalAct.this.getString(R.string.espere));
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // No I/O happens here; the background step only groups the list that is already in
            // memory. If that list is null, adapter stays null and the list view gets a null
            // adapter.
            if (productosList != null) {
                // The loop variable shadows the producto field, so grouping never changes the
                // current selection.
                for (ProductoBO producto : productosList) {
                    // A product joins a group only when its type id matches by value and that
                    // type's Constantes flag is true. Each product lands in at most one group, and
                    // unmatched products are dropped.
                    if (producto.getIdTipoProducto().longValue() == Constantes.TIPO_PRODUCTO_SUBTITULO.longValue() && Constantes.TIPO_PRODUCTOS_SUB) {
                        productoListSubtitulo.add(producto);
                    } else if (producto.getIdTipoProducto().longValue() == Constantes.TIPO_PRODUCTO_AUDIODESCRIPCION.longValue() && Constantes.TIPO_PRODUCTOS_AUDIODESC) {
                        productoListAudesc.add(producto);
                    } else if (producto.getIdTipoProducto().longValue() == Constantes.TIPO_PRODUCTO_AUDIOTITULO.longValue() && Constantes.TIPO_PRODUCTOS_AUDIOTITULO) {
                        productoListAudiotitulo.add(producto);
                    }
                }
                if (productoListSubtitulo.size() > 0) {
                    productosStringList.add(ListadoProductosLocalAct.this.getString(R.string.subtitulos));
                }
                if (productoListAudesc.size() > 0) {
                    productosStringList.add(ListadoProductosLocalAct.this.getString(R.string.audio_descripciones));
                }
                if (productoListAudiotitulo.size() > 0) {
                    productosStringList.add(ListadoProductosLocalAct.this.getString(R.string.audio_titulos));
                }

                adapter = new SeparatedListAdapterProductos(activity, productosStringList);
                // Section keys are consecutive from "0" and skip empty groups. For example, if
                // only subtitles and audio titles exist, they get keys "0" and "1", in step with
                // the two header titles.
                int i = 0;
                if (productoListSubtitulo != null && productoListSubtitulo.size() > 0) {
                    // Each section gets the HuellaBO and the enclosing adapter in addition to its
                    // product group.
                    adapter.addSection(i + "", new AdapterProductosItem(activity, R.layout.row_productos_item, productoListSubtitulo, navigationControllerSpecifiedInstance, titulo, categoriaBO, huella, adapter));
                    i++;
                }
                if (productoListAudesc != null && productoListAudesc.size() > 0) {
                    adapter.addSection(i + "", new AdapterProductosItem(activity, R.layout.row_productos_item, productoListAudesc, navigationControllerSpecifiedInstance, titulo, categoriaBO, huella, adapter));
                    i++;
                }
                if (productoListAudiotitulo != null && productoListAudiotitulo.size() > 0) {
                    adapter.addSection(i + "", new AdapterProductosItem(activity, R.layout.row_productos_item, productoListAudiotitulo, navigationControllerSpecifiedInstance, titulo, categoriaBO, huella, adapter));
                }
            }


            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            // Runs on the UI thread once grouping is done; the dialog is dismissed after the
            // adapter is set.
            lvProductos.setAdapter(adapter);
            progressDialog.dismiss();
        }
    }

    /**
     * Stores the product that the play button sends under PARAMS_PRODUCTO; passing null clears
     * that selection.
     */
    public void setProductoSubtitulo(ProductoBO producto) {
        this.producto = producto;
    }

    /**
     * Stores the second selection. It is sent under PARAMS_PRODUCTO when it is the only one set,
     * or under PARAMS_PRODUCTO_SIM alongside producto.
     */
    public void setPorductoAudi(ProductoBO productoSim) {
        this.productoSim = productoSim;
    }
}
