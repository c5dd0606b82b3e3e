/*
 * Fills a list with one row per title category, showing its name, its title count in parentheses
 * and a tinted icon, and opens a movie listing when a row is tapped. getView reuses recycled rows
 * through ViewHolder, loads the icon with credentials taken from the session or from fallback
 * constants, and tints it by the stored theme preference. The constructor fields site, busqueda,
 * check and con are read only inside the row click listener, where they choose the destination
 * screen and the parameters passed to it.
 */
package es.braratra.ayna.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import es.braratra.ayna.R;
import es.braratra.ayna.bo.BusquedaAvanzadaBO;
import es.braratra.ayna.bo.TituloCategoriaBO;
import es.braratra.ayna.bo.UsuarioBO;
import es.braratra.ayna.views.ListadoPeliculasAct;
import es.braratra.ayna.views.ListadoPeliculasLocalAct;
import es.braratra.navigation.NavigationController;
import es.braratra.navigation.NavigationControllerSpecified;
import es.braratra.util.Constantes;
import es.braratra.util.Session;
import es.braratra.util.Util;
import es.braratra.util.UtilPreferences;
import es.braratra.widget.customimageview.CustomImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdapterCategorias extends BaseAdapter {
    /**
     * Rows in display order. getCount and getView index straight into this list, so every position
     * must stay below its size.
     */
    private List<TituloCategoriaBO> data;
    private Activity activity;
    private int layoutResourceId;
    private NavigationControllerSpecified navigation;
    private Integer check;
    /**
     * Forwarded on every tap, in both online and local mode.
     */
    private String con;
    /**
     * Compared with Constantes.SITE_ONLINE on each tap to choose between the online and local
     * listing screens.
     */
    private Integer site;
    /**
     * When non-null, online taps send this search together with the category and do not send check
     * or con.
     */
    private BusquedaAvanzadaBO busqueda;

    public AdapterCategorias(Activity activity, int layoutResourceId, List<TituloCategoriaBO> data, NavigationControllerSpecified navigation, Integer check, String con, Integer site, BusquedaAvanzadaBO busqueda) {
        this.data = data;
        this.activity = activity;
        this.layoutResourceId = layoutResourceId;
        this.navigation = navigation;
        this.check = check;
        this.con = con;
        this.site = site;
        this.busqueda = busqueda;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the category, so callers that need the category
        // have to read data.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A view is inflated only when none is recycled. The holder is then stored in the view's
        // tag, so findViewById runs once per row view instead of on every bind.
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(layoutResourceId, null, false);

            holder = new ViewHolder();
            holder.tvTitulo = (TextView) convertView.findViewById(R.id.tv_nombre_categoria);
            holder.tvDescripcion = (TextView) convertView.findViewById(R.id.tv_numero_elementos);
            holder.imgIcon = (CustomImageView) convertView.findViewById(R.id.img_icon);


            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final TituloCategoriaBO categoriaBO = data.get(position);

        holder.tvTitulo.setText(Util.convertTextViewVoid(categoriaBO.getTipotitulo().getNombre()));
        // Shows the count in parentheses, so 12 titles display as "(12)". toString is called
        // before the conversion, so getNumTitulos must not be null.
        holder.tvDescripcion.setText("(" + Util.convertTextViewVoid(categoriaBO.getNumTitulos().toString()) + ")");

        String imagenUrl = categoriaBO.getTipotitulo().getUrlImagen();

        // obtener imagen del servidor
        try {

            // A missing or empty URL falls back to the default category image.
            if (imagenUrl == null || imagenUrl.equalsIgnoreCase("")){
                    imagenUrl = "https://media.example/AynaGest/resources/images/CategoriaDefault.png";
            }

            Map<String, Object> parametros = new HashMap<>();
            parametros.put("param_mode", 1);

            UsuarioBO usuario;
            usuario = Session.getUsuario(activity);
            // A logged-in user is sent as the security header prefix plus their nick, with the
            // session password. Otherwise the default user constants are used.
            if(usuario != null){
                parametros.put("param_user", Constantes.CABECERA_USUARIO_SPRING_SECURITY + usuario.getNick());
                parametros.put("param_pass",Session.getPass(activity));
            } else {
                parametros.put("param_user", Constantes.USUARIO_DEFECTO);
                parametros.put("param_pass",Constantes.PASS_DEFECTO);
            }

            holder.imgIcon.displayImage(imagenUrl, activity, parametros);
            holder.imgIcon.setVisibility(View.VISIBLE);

            // Check theme and change colors
            Integer theme = (Integer) UtilPreferences.getPreferences(activity, Constantes.SP_THEME, Integer.class);
            // A missing preference, or a stored -1, is treated as the system theme.
            if(theme == null || theme == -1){
                theme = Constantes.SYSTEM_THEME;
            }
            // MULTIPLY darkens the icon toward the tint colour. The red theme uses the same gray
            // as the system theme. Any other value leaves unchanged whatever filter the recycled
            // view already had.
            switch (theme){
                case Constantes.SYSTEM_THEME:
                    holder.imgIcon.getImageView().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
                    break;
                case Constantes.WHITE_ON_BLACK_THEME:
                    holder.imgIcon.getImageView().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
                    break;
                case Constantes.BLACK_ON_WHITE_THEME:
                    holder.imgIcon.getImageView().setColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY);
                    break;
                case Constantes.YELLOW_ON_BLUE_THEME:
                    holder.imgIcon.getImageView().setColorFilter(Color.YELLOW, PorterDuff.Mode.MULTIPLY);
                    break;
                case Constantes.RED_THEME:
                    holder.imgIcon.getImageView().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
                    break;
            }

        } catch (Exception e) {
            // Any exception while loading or tinting hides the icon. INVISIBLE keeps its space, so
            // the row text stays aligned.
            holder.imgIcon.setVisibility(View.INVISIBLE);
        }

        // A new listener is set on every bind so it captures this row's categoriaBO and not the
        // category the recycled view showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (site== Constantes.SITE_ONLINE){
                    // An advanced search replaces check and con. Both online branches still pass
                    // the category id, its title count and the category object.
                    if (busqueda!=null){
                        HashMap<String, Object> hash = new HashMap<>();
                        hash.put(Constantes.PARAMS_BUSQUEDA_AVANZADA, busqueda);
                        hash.put(Constantes.PARAMS_TIPO, categoriaBO.getTipotitulo().getIdCategoria());
                        hash.put(Constantes.PARAMS_MAX_ITEM, categoriaBO.getNumTitulos());
                        hash.put(Constantes.PARAMS_CATEGORIA_BO, categoriaBO.getTipotitulo());

                        navigation.setAnimacion(NavigationController.Animation.slideToRight);
                        navigation.nextNavigation(activity, hash, ListadoPeliculasAct.class);
                    } else {
                        HashMap<String, Object> hash = new HashMap<String, Object>();
                        hash.put(Constantes.PARAMS_CHECK, check);
                        hash.put(Constantes.PARAMS_CON, con);
                        hash.put(Constantes.PARAMS_TIPO, categoriaBO.getTipotitulo().getIdCategoria());
                        hash.put(Constantes.PARAMS_MAX_ITEM, categoriaBO.getNumTitulos());
                        hash.put(Constantes.PARAMS_CATEGORIA_BO, categoriaBO.getTipotitulo());

                        navigation.setAnimacion(NavigationController.Animation.slideToRight);
                        navigation.nextNavigation(activity, hash, ListadoPeliculasAct.class);
                    }
                }else {
                    //MODO LOCAL
                    HashMap<String, Object> hash = new HashMap<String, Object>();
                    hash.put(Constantes.PARAMS_MAX_ITEM, categoriaBO.getNumTitulos());
                    hash.put(Constantes.PARAMS_CATEGORIA_BO, categoriaBO.getTipotitulo());
                    hash.put(Constantes.PARAMS_CON, con);

                    navigation.setAnimacion(NavigationController.Animation.slideToRight);
                    navigation.nextNavigation(activity, hash, ListadoPeliculasLocalAct.class);
                }
            }
        });

        return convertView;
    }

    /**
     * Caches one row's child views so they are looked up once, when the row is inflated.
     */
    public static class ViewHolder {
        public CustomImageView imgIcon;
        public TextView tvTitulo;
        public TextView tvDescripcion;
    }
}
