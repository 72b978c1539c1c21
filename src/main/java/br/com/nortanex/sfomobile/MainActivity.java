/*
 * Hosts the two fiche lists in a navigation drawer and drives synchronisation, search, filtering
 * and logout around them. The sync button clears both lists, checks connectivity, uploads stored
 * answers for the logged-in user and then starts client sync. The drawer swaps between the FVS and
 * NC list fragments and records which one is shown in findContext, which the search box reads to
 * pick the matching adapter. Logout clears the session keys written by LoginActivity and empties
 * the local tables before returning to the login screen.
 */
package br.com.nortanex.sfomobile;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;
import androidx.recyclerview.widget.RecyclerView;

import br.com.nortanex.sfomobile.db.DataBaseHelper;
import br.com.nortanex.sfomobile.model.fvs.Fichas;
import br.com.nortanex.sfomobile.model.nc.FichaVerificacaoNaoConformidadeModel;
import br.com.nortanex.sfomobile.service.ConnectionTester;
import br.com.nortanex.sfomobile.service.SincronizarDados;
import br.com.nortanex.sfomobile.service.serviceFvs.HTTPRespostaService;
import br.com.nortanex.sfomobile.templates.fichaFvs.ListaFichasDeVerificacaoFragement;
import br.com.nortanex.sfomobile.templates.fichaNC.ListFichaNaoConformidadeFragment;
import br.com.nortanex.sfomobile.templates.popUpDialog.fvs.FiltroFvsDialog;
import br.com.nortanex.sfomobile.util.AdapterFvs;
import br.com.nortanex.sfomobile.util.AdapterNc;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;

import java.util.concurrent.ExecutionException;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener
{
    private SharedPreferences pref;
    private DrawerLayout drawerLayout;
    private AppBarConfiguration mAppBarConfiguration;
    /**
     * 1 while the FVS list is shown and 2 for the non-conformity list; it starts at 1 because
     * onCreate first shows the FVS fragment.
     */
    private int findContext = 1;
    private MenuItem actionFiltrar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        ProgressBar progressBar = findViewById(R.id.progressBar);
        // Hidden until a sync starts; sincClientes receives this same bar.
        progressBar.setVisibility(View.INVISIBLE);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        FloatingActionButton fab = findViewById(R.id.btnSincronizar);
        fab.setOnClickListener(view -> {
            progressBar.setVisibility(View.VISIBLE);
            Snackbar.make(view, "Tentanto se conectar ao servidor, aguarde...", Snackbar.LENGTH_LONG)
                    .setAction("Action", null).show();
            RecyclerView rvFichasFvs = ListaFichasDeVerificacaoFragement.getRecyclerViewFichas();
            // Detaching the adapters empties the lists before new data arrives; the NC list is
            // checked for null before it is touched.
            rvFichasFvs.swapAdapter(null, true);
            RecyclerView rvFichasNc = ListFichaNaoConformidadeFragment.getRecyclerViewFichas();
            if (rvFichasNc!=null) {
                rvFichasNc.swapAdapter(null, true);
            }
            ListaFichasDeVerificacaoFragement fichasDeVerificacaoFragement = new ListaFichasDeVerificacaoFragement();
            fichasDeVerificacaoFragement.setarDadosNoMenu(getApplicationContext());
            Boolean conectado = false;
            try {
                // The result is awaited with get(); any exception leaves conectado false, which
                // leads to the unavailable-network toast.
                conectado = new ConnectionTester(getApplicationContext()).execute().get();
            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (conectado) {
                try {
                    pref = getSharedPreferences("info", MODE_PRIVATE);
                    SincronizarDados sincronizarDados = new SincronizarDados(getApplicationContext());
                    // usuario_id was saved at login, and when no id is stored the service receives
                    // 0. Answers are sent before client data is synchronised.
                    HTTPRespostaService httpRespostaService = new HTTPRespostaService(getApplicationContext(), pref.getLong("usuario_id", 0));
                    httpRespostaService.recuperarEEnviarRespostasFichas();
                    sincronizarDados.sincClientes(progressBar);
                    Handler handler = new Handler();
                    // The reminder is shown on a fixed 8000 ms timer rather than when
                    // synchronisation completes.
                    handler.postDelayed(() -> Toast.makeText(getApplicationContext(), "Ao término do sincronismo realize o filtro novamente!", Toast.LENGTH_LONG).show(), 8000);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(getApplicationContext(), "Impossivel sincronizar, rede indisponivel", Toast.LENGTH_LONG).show();
            }


        });

        drawerLayout = findViewById(R.id.drawer_layout);
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar, 0, 0);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();

        // Runs only on first creation: after a configuration change the fragment manager restores
        // the existing fragment, and replacing it again would discard it.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.nav_host_frame, new ListaFichasDeVerificacaoFragement()).commit();
            navigationView.setCheckedItem(R.id.nav_host_frame);
        }
        Intent intent = getIntent();
        // String.valueOf turns a missing extra into the text "null", so only the login path that
        // sets isLogin to "yes" shows the welcome; the auto-login redirect does not.
        if (String.valueOf(intent.getStringExtra("isLogin")).equalsIgnoreCase("yes")) {
            Toast.makeText(getApplicationContext(), "Bem vindo " + intent.getStringExtra("usuario"), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        // Each list choice replaces the hosted fragment and updates findContext so that search
        // targets the same list.
        if (id == R.id.nav_home) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.nav_host_frame, new ListaFichasDeVerificacaoFragement())
                    .commit();
            findContext = 1;
        } else if (id == R.id.ficha_nc) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.nav_host_frame, new ListFichaNaoConformidadeFragment()).commit();
            findContext = 2;
        } else if (id == R.id.logout) {
            Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
            // isLogin is left in place; removing nomeUsuario is what makes LoginActivity show the
            // form again.
            SharedPreferences.Editor editor  = (pref = getSharedPreferences("info", MODE_PRIVATE)).edit();
            editor.remove("nomeUsuario");
            editor.remove("usuario_id");
            editor.remove("dataUtimoLogin");
            editor.commit();

            DataBaseHelper dbHelper = new DataBaseHelper(this);
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // Rows are deleted from eight local tables so that the next user starts with no cached
            // data; the tables themselves remain.
            db.execSQL("DELETE FROM  'Clientes'");
            db.execSQL("DELETE FROM  'Projetos'");
            db.execSQL("DELETE FROM  'Atividades'");
            db.execSQL("DELETE FROM  'Fichas'");
            db.execSQL("DELETE FROM  'Revisoes'");
            db.execSQL("DELETE FROM  'Grupos'");
            db.execSQL("DELETE FROM  'Itens'");
            db.execSQL("DELETE FROM  'Itens_genericos'");
            finish();

            startActivity(intent);
        }
        // Every item, handled or not, closes the drawer and is reported as consumed.
        drawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);

        // Relies on menu order: item 0 holds the SearchView and item 1 is the filter action.
        MenuItem menuItem = menu.getItem(0);
        actionFiltrar = menu.getItem(1);
        SearchView searchView = (SearchView) menuItem.getActionView();

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // A new adapter is built over the result of procurar with all four criteria null,
                // and the typed text is then applied through its Filter. When findContext is 2,
                // the NC model and adapter are used instead; the two checks cannot both match
                // because findContext holds one value.
                if(findContext==1){
                    AdapterFvs adapterParaFicha = new AdapterFvs(Fichas.procurar(getApplicationContext(), null,null, null, null),
                            getApplicationContext());
                    adapterParaFicha.getFilter().filter(s);
                }if(findContext==2){
                    AdapterNc adapterParaFicha = new AdapterNc(FichaVerificacaoNaoConformidadeModel.procurar(getApplicationContext(), null,null, null, null),
                            getApplicationContext());
                    adapterParaFicha.getFilter().filter(s);
                }
                // Returning false leaves the event to default handling.
                return false;
            }
        });

        actionFiltrar.setOnMenuItemClickListener(menuItem1 -> {
            openDialog();
            return true;
        });

        return true;
    }

    public void openDialog(){
        // Shows the filter dialog in this activity's fragment manager under the tag "Exemplo".
        FiltroFvsDialog filtroFvsDialog = new FiltroFvsDialog();
        filtroFvsDialog.show(getSupportFragmentManager(),"Exemplo");
    }

    @Override
    public boolean onSupportNavigateUp() {
        // When NavigationUI cannot navigate up, the default behaviour from super is used.
        NavController navController = Navigation.findNavController(this, R.id.nav_host_frame);
        return NavigationUI.navigateUp(navController, mAppBarConfiguration)
                || super.onSupportNavigateUp();
    }
}
