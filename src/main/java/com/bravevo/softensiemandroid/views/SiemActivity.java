/*
 * Base activity that replaces the support action bar with an inflated custom view holding a title
 * and optional back, delete, sync, menu and settings icons. Subclasses call config with a title,
 * the back and delete handlers and a ShowIcon before super.onCreate, because onCreate builds the
 * bar at once and throws when no title is set. Icon visibility depends on the ShowIcon flags and
 * on reflection: a handler whose method is still the empty one declared here gets no icon.
 * showActionBarIcon rebuilds the bar later, and onBackPressed goes to the back handler while
 * waitBackPressConfirmation is set.
 */
package com.bravevo.softensiemandroid.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.BaseInputConnection;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.bravevo.softensiemandroid.ActivityConfiguracoes;
import com.bravevo.softensiemandroid.R;
import com.bravevo.softensiemandroid.models.ShowIcon;
import com.bravevo.softensiemandroid.views.dialogs.TransferirDialog;

import java.util.Objects;

public class SiemActivity extends AppCompatActivity
        implements ConfigActionBackPress, ConfigActionDeletePress{

    /**
     * Title shown in the bar; it must be non-empty before any setUpActionBar call, or
     * setTitleOrThrows throws.
     */
    private String titulo;
    private ConfigActionBackPress configActionBackPress;
    private ConfigActionDeletePress configActionDeletePress;
    /**
     * Starts true so the first showActionBarIcon call always rebuilds; after that it holds the
     * last showIcon.none.
     */
    private boolean reloadActionBar = true;
    private ShowIcon showIcon;
    private View appActionBar;
    /**
     * When true, the hardware back press calls configActionBackPress instead of closing the
     * activity, so that handler must be set.
     */
    protected boolean waitBackPressConfirmation = false;
    private final String LOG_TAG = getClass().getSimpleName();

    /**
     * Reconfigura a action bar com os ícones informados. Só recarrega
     * novamente enquanto <code>showIcon.none</code> for verdadeiro.
     */
    protected void showActionBarIcon(ShowIcon showIcon) {
        // Example: a first call with none false rebuilds and stores false, so later calls with
        // none false do nothing. A call with none true always rebuilds and keeps reloading
        // enabled.
        if (reloadActionBar || showIcon.none) {
            // Built from the handlers already stored, so only the ShowIcon changes and the title
            // and handlers are kept.
            ConfigActions configActions = new ConfigActions(
                    configActionBackPress, configActionDeletePress);
            config(titulo, configActions, showIcon);
            try {
                setUpActionBar();
            } catch (Exception e) {
                Log.e(LOG_TAG, Objects.requireNonNull(e.getMessage()));
                // Failures are logged and rethrown unchecked, so callers need no throws clause.
                throw new IllegalStateException(e.getMessage());
            }
            reloadActionBar = showIcon.none;
        }

    }

    protected void config(String titulo,
                          ConfigActions configActions,
                          ShowIcon showIcon) {
        this.titulo = titulo;
        configActionBackPress = configActions.getConfigActionBackPress();
        configActionDeletePress = configActions.getConfigActionDeletePress();
        this.showIcon = showIcon;
    }

    protected void config(String titulo,
                          ConfigActions configActions) {


        // Two-argument form for screens that pass no icon choice; it still builds a ShowIcon, so
        // setUpActionBar has one to read.
        config(titulo, configActions, new ShowIcon(ShowIcon.NONE));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        try {
            // Runs before super.onCreate, so config must already have set the title and ShowIcon;
            // otherwise this ends in IllegalStateException.
            setUpActionBar();
        } catch (Exception e) {
            Log.e(LOG_TAG, Objects.requireNonNull(e.getMessage()));
            throw new IllegalStateException(e.getMessage());
        }

        super.onCreate(savedInstanceState);
    }

    /**
     * <p/>
     * Usa um layout customizado com um texto para apresentar o título e
     * os ícones com suas funcionalidades.
     * <p/>
     * <b>Verifica se existe definição customizada de onActionBackPress e
     * onActionDeletePress.</b>
     */
    private void setUpActionBar() throws Exception {
        ActionBar actionBar = getSupportActionBar();

        LayoutInflater inflater = LayoutInflater.from(this);
        // A fresh view is inflated on each call, and setCustomView at the end replaces any earlier
        // one.
        appActionBar = inflater.inflate(R.layout.actionbar, null);

        try {
            // The title check comes first, so an unconfigured activity fails before any icon is
            // touched.
            setTitleOrThrows();
        } catch (RuntimeException e) {
            throw new Exception(e.getMessage());
        }

        boolean settings = showIcon.settings;
        boolean delete = showIcon.delete;

        ImageView arrowBack = appActionBar.findViewById(R.id.arrow_back);
        ImageView optionsDelete = appActionBar.findViewById(R.id.options_delete);
        ImageView optionsSync = appActionBar.findViewById(R.id.options_sync);
        View optionsMenuMargin = appActionBar.findViewById(R.id.options_menu_margin);

        Class<?> clazzBackClicked = null;
        Class<?> clazzDeleteClicked = null;
        if (configActionBackPress != null) {
            // getMethod resolves the public method on the runtime class; its declaring class is
            // SiemActivity when the handler is a subclass that did not override it.
            clazzBackClicked = configActionBackPress
                    .getClass()
                    .getMethod("onActionBackPress")
                    .getDeclaringClass();
        }

        if (configActionDeletePress != null) {
            clazzDeleteClicked = configActionDeletePress
                    .getClass()
                    .getMethod("onActionDeletePress")
                    .getDeclaringClass();

        }

        /* Verifica a existência de uma definição própria do método;
         * caso ele não esteja definido fora de SiemActivity, a seta
         * ou o ícone de lixo ficam invisíveis.
         * */
        if ((configActionBackPress != null) &&
                (clazzBackClicked != SiemActivity.class)) {
            // The arrow is shown only for a back handler with its own implementation; INVISIBLE
            // keeps its space in the layout.
            arrowBack.setVisibility(View.VISIBLE);
            arrowBack.setOnClickListener(view -> configActionBackPress.onActionBackPress());
        } else {
            arrowBack.setVisibility(View.INVISIBLE);
        }

        // Delete and sync appear together, and only when ShowIcon asks for delete and the delete
        // handler overrides onActionDeletePress.
        if (delete && configActionDeletePress != null
                && clazzDeleteClicked != SiemActivity.class) {
            optionsDelete.setVisibility(View.VISIBLE);
            optionsDelete.setOnClickListener(view -> configActionDeletePress.onActionDeletePress());

            optionsSync.setVisibility(View.VISIBLE);
            // open runs here, so the transfer dialog's layout and spinner are built each time the
            // bar is set up, not on click.
            optionsSync.setOnClickListener(TransferirDialog.open(this));
        }

        // The margin view is shown only when no right-hand icon can appear; otherwise it is
        // removed from the layout.
        if (!hasOptionMenu() && !settings && !delete)
            optionsMenuMargin.setVisibility(View.VISIBLE);
        else {
            optionsMenuMargin.setVisibility(View.GONE);
            // The menu icon needs both an overridden onCreateOptionsMenu and a device with a
            // permanent menu key.
            if (hasOptionMenu()
                    && ViewConfiguration.get(this).hasPermanentMenuKey()) {
                ImageView menuOption = appActionBar.findViewById(R.id.options_menu);
                menuOption.setVisibility(View.VISIBLE);
                menuOption.setOnClickListener(view -> openOptionMenu());
            }
            if (settings) {
                ImageView settingsOption = appActionBar.findViewById(R.id.options_settings);
                settingsOption.setVisibility(View.VISIBLE);
                settingsOption.setOnClickListener(view -> goToSettings());
            }
        }

        ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT
        );

        actionBar.setCustomView(appActionBar, layout);


    }


    /**
     * Needs setUpActionBar to have run, since the title text view lives in appActionBar; an empty
     * title throws.
     */
    public void setTitle(String title) {
        titulo = title;
        setTitleOrThrows();
    }

    public void setTitleOrThrows() throws RuntimeException {
        if (titulo == null || titulo.isEmpty()) {
            throw new RuntimeException("A Activity precisa ser configurada com config(<params>) andes de ser usada");
        }
        TextView actionbarTitle = appActionBar
                .findViewById(R.id.action_bar_title);

        actionbarTitle.setText(titulo);
    }

    @Override
    public void onActionBackPress() {
//        Esse método deve ser sobreescrito sempre que waitBackPressConfirmation for true.
    }

    @Override
    public void onActionDeletePress() {
//        Esse método deve ser sobreescrito em subclasses.
    }

    @Override
    public void onBackPressed() {
        if(waitBackPressConfirmation) {
            // Relies on configActionBackPress being non-null whenever the flag is set.
            configActionBackPress.onActionBackPress();
        } else {
            super.onBackPressed();
        }
    }

    private void openOptionMenu() {
        // Sends a MENU key down and then up, so the options menu opens through the normal key
        // path.
        BaseInputConnection inputConnection = new BaseInputConnection(
                findViewById(R.id.options_menu), true);

        KeyEvent kevenDown = new KeyEvent(KeyEvent.ACTION_DOWN,
                KeyEvent.KEYCODE_MENU);
        KeyEvent kevenUp = new KeyEvent(KeyEvent.ACTION_UP,
                KeyEvent.KEYCODE_MENU);
        inputConnection.sendKeyEvent(kevenDown);
        inputConnection.sendKeyEvent(kevenUp);
    }

    private void goToSettings() {
        startActivity(new Intent(this, ActivityConfiguracoes.class));
    }

    /**
     * Método chamado para determinar se existe override da implementação padrão
     * onCreateOptionsMenu(Menu menu), caso não exista a action bar não apresentará
     * a action bar imageview para icone de opção de menu.
     */
    private boolean hasOptionMenu() {
        Class<?> clazz = null;
        try {
            clazz = getClass()
                    .getMethod("onCreateOptionsMenu", Menu.class)
                    .getDeclaringClass();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        // True when onCreateOptionsMenu resolves to any class other than android.app.Activity; a
        // failed lookup counts as no menu.
        return !(clazz == null || clazz == Activity.class);
    }

}
