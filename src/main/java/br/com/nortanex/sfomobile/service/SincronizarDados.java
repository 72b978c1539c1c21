/*
 * Keeps the local database in step with the web services for the logged-in technician, running
 * each entity in its own background thread. Most sinc methods fetch a list through an HTTP
 * service, insert records whose ids are not stored locally, update those that are, and delete
 * local records missing from the response. sincFichas records the ids it deletes in a static list
 * and publishes its thread in a static field, so sincRevisoes can join that thread before removing
 * the revisions of those fichas. sincRevisoes starts a chain in which each method launches its
 * thread and then calls the next (grupos, itens, generic items, evidences), so those steps run
 * concurrently and all read listaDeFichas.
 */
package br.com.nortanex.sfomobile.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import br.com.nortanex.sfomobile.model.fvs.Atividades;
import br.com.nortanex.sfomobile.model.fvs.Clientes;
import br.com.nortanex.sfomobile.model.fvs.Empreiteira;
import br.com.nortanex.sfomobile.model.fvs.Fichas;
import br.com.nortanex.sfomobile.model.fvs.Grupos;
import br.com.nortanex.sfomobile.model.fvs.Itens;
import br.com.nortanex.sfomobile.model.fvs.ItensGenericos;
import br.com.nortanex.sfomobile.model.fvs.Projetos;
import br.com.nortanex.sfomobile.model.fvs.Revisoes;
import br.com.nortanex.sfomobile.service.serviceFvs.HTTPAtividadesService;
import br.com.nortanex.sfomobile.service.serviceFvs.HTTPClienteService;
import br.com.nortanex.sfomobile.service.serviceFvs.HTTPEmpreiteiraService;
import br.com.nortanex.sfomobile.service.serviceFvs.HTTPFichasService;
import br.com.nortanex.sfomobile.service.serviceFvs.HTTPProjetoService;
import br.com.nortanex.sfomobile.service.serviceNc.HTTPFichaverificacaoNaoConformidadeService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutionException;

public class SincronizarDados extends AppCompatActivity {

    /**
     * Reassigned from the "info" preferences by every sinc thread and by sincEvidencias, so
     * threads running at once overwrite the same reference.
     */
    SharedPreferences pref = null;
    /**
     * Fichas as returned by the server, with nested revisions, groups, items and generic items.
     * sincRevisoes, sincGrupos, sincItens and sincItensGen iterate it, so it must be set through
     * the two- or three-argument constructor before they are called.
     */
    private List<Fichas> listaDeFichas;
    private Context context;
    /**
     * Used only by sincEvidencias; the other sinc methods take their ProgressBar as a parameter.
     */
    private ProgressBar progress;
    private int usuarioId;
    /**
     * Filled from the "usuario_id" preference, which defaults to 0 when absent; sincClientes
     * treats 0 as no logged-in user.
     */
    Long tecnicoId;
    /**
     * Static so it is shared across instances: the fichas thread of one call resets and fills it,
     * and a revisions thread reads it after joining.
     */
    private static List<Long> idDeFichasDeletadas = new ArrayList<>();
    /**
     * Holds only the most recently started fichas thread, so sincRevisoes joins that one and does
     * not wait for an earlier run still in progress.
     */
    private static Thread sincronizacaoDeFichas;

    public SincronizarDados(Context context) {
        this.context = context;
    }


    public SincronizarDados(Context context, List<Fichas> listaDeFichas) {
        this.listaDeFichas = listaDeFichas;
        this.context = context;
    }

    public SincronizarDados(Context context, List<Fichas> listaDeFichas, ProgressBar progress) {
        this.listaDeFichas = listaDeFichas;
        this.context = context;
        this.progress = progress;
    }

    /**
     * Runs the whole reconcile in a new thread and returns as soon as that thread is started.
     */
    public void sincClientes(ProgressBar progress) throws Exception {

        new Thread(() -> {
            pref = getContext().getSharedPreferences("info", Context.MODE_PRIVATE);

            this.tecnicoId = pref.getLong("usuario_id", 0L);
            List<Clientes> clientesWS = null;

            // A missing preference yields 0, which takes the else branch and only prints a stack
            // trace.
            if (this.tecnicoId > 0L) {
                try {
                    // execute() starts the request and get() blocks this worker thread until the
                    // list is delivered; on failure the list stays null and the local table is
                    // left unchanged.
                    clientesWS = new HTTPClienteService(this.tecnicoId, this.getContext(), progress).execute().get();
                } catch (ExecutionException throwable) {
                    throwable.printStackTrace();

                } catch (InterruptedException throwable) {
                    throwable.printStackTrace();
                }

                List<Clientes> clientesDB = Clientes.procurar(this.getContext(), null, null, "");
                Set<Long> clienteIdBusca = new HashSet<>();

                // Only null skips the reconcile: an empty but non-null list adds no ids, so the
                // delete pass below removes every local cliente.
                if (clientesWS != null) {
                    // Local ids are collected first so each server cliente is either inserted or
                    // updated. Example: local {1,2,3} and server {2,4} give criar for 4 and salvar
                    // for 2.
                    for (Clientes clientesdb : clientesDB) {
                        clienteIdBusca.add(clientesdb.getId());
                    }

                    for (Clientes clientews : clientesWS) {
                        if (!clienteIdBusca.contains(clientews.getId())) {
                            clientews.criar(this.getContext());
                        } else {
                            clientews.salvar(this.getContext());
                        }
                    }

                    // The set is rebuilt from server ids to find local rows the server no longer
                    // lists; in the example, 1 and 3 are excluded.
                    clienteIdBusca = new HashSet<>();
                    for (Clientes clientews : clientesWS) {
                        clienteIdBusca.add(clientews.getId());
                    }

                    for (Clientes clientesdb : clientesDB) {
                        if (!clienteIdBusca.contains(clientesdb.getId())) {
                            clientesdb.excluir(this.getContext());
                        }
                    }
                }
            } else {
                try {
                    throw new Exception("Id do usuário não encontrado.");
                } catch (Exception throwable) {
                    throwable.printStackTrace();
                }
            }
        }).start();

    }

    // MÉTODO 2
    // busca todos os projetos do técnico logado
    public void sincProjetos(List<Long> projetosID, ProgressBar progress) throws Exception {
        // Unlike sincClientes, the technician id is not checked here, so 0 is sent to the service
        // when the preference is missing.
        new Thread(() -> {

            pref = this.getContext().getSharedPreferences("info", Context.MODE_PRIVATE);
            this.tecnicoId = pref.getLong("usuario_id", 0L);

            List<Projetos> projetoWS = null;
            try {
                projetoWS = new HTTPProjetoService(this.tecnicoId, projetosID, this.getContext(), progress).execute().get();
            } catch (ExecutionException throwable) {
                throwable.printStackTrace();
            } catch (InterruptedException throwable) {
                throwable.printStackTrace();
            }

            // Local projects are read before the result check; a null or empty server list returns
            // with the table untouched.
            List<Projetos> projetoDb = Projetos.procurar(this.getContext(), null, "", null, "");

            if (projetoWS == null || projetoWS.isEmpty()) {
                return;
            } else {
                Set<Long> projIdBusca = new HashSet<>();
                for (Projetos projetoDB : projetoDb) {
                    projIdBusca.add(projetoDB.getId());
                }

                for (Projetos projetoWs : projetoWS) {
                    if (!projIdBusca.contains(projetoWs.getId())) {
                        projetoWs.criar(this.getContext());
                    } else {
                        projetoWs.salvar(this.getContext());
                    }
                }

                // Same two-pass reconcile as clientes: upsert by id, then delete local projects
                // absent from the server list.
                projIdBusca = new HashSet<>();
                for (Projetos projetoWs : projetoWS) {
                    projIdBusca.add(projetoWs.getId());
                }

                for (Projetos projetoDB : projetoDb) {
                    if (!projIdBusca.contains(projetoDB.getId())) {
                        projetoDB.excluir(this.getContext());
                    }
                }
            }
        }).start();
    }

    // MÉTODO 3  PEGA O TIMEZONE

    public void sincAtividades(List<Long> projetosID, ProgressBar progress, long timezone) throws Exception {
        new Thread(() -> {
            // An empty project list only logs a stack trace; no request is made and no local
            // atividade changes.
            if (projetosID.isEmpty()) {
                try {
                    throw new Exception("Id do usuário não encontrado.");
                } catch (Exception throwables) {
                    throwables.printStackTrace();
                }
            } else {
                List<Atividades> atividadesWS = null;
                try {
                    // timezone is forwarded to the service as given; this class does no conversion
                    // with it.
                    atividadesWS = new HTTPAtividadesService(projetosID, this.getContext(), progress, timezone).execute().get();
                } catch (ExecutionException throwable) {
                    throwable.printStackTrace();
                } catch (InterruptedException throwable) {
                    throwable.printStackTrace();
                }

                List<Atividades> atividadeDb = Atividades.procurar(this.getContext(), null, "", null, "");

                // A null or empty server result returns before any write, so local activities stay
                // as they are.
                if (atividadesWS == null || atividadesWS.isEmpty()) {
                    return;
                } else {
                    Set<Long> atiIdBusca = new HashSet<>();

                    for (Atividades atividadesDB : atividadeDb) {
                        atiIdBusca.add(atividadesDB.getId());
                    }

                    for (Atividades atividadesWs : atividadesWS) {
                        if (!atiIdBusca.contains(atividadesWs.getId())) {
                            atividadesWs.criar(this.getContext());
                        } else {
                            atividadesWs.salvar(this.getContext());
                        }
                    }

                    // Local activities whose ids are not in the server list are excluded.
                    atiIdBusca = new HashSet<>();
                    for (Atividades atividadesWS1 : atividadesWS) {
                        atiIdBusca.add(atividadesWS1.getId());
                    }

                    for (Atividades atividadesDB : atividadeDb) {
                        if (!atiIdBusca.contains(atividadesDB.getId())) {
                            atividadesDB.excluir(this.getContext());
                        }
                    }
                }
            }
        }).start();
    }

    // MÉTODO 4
    // busca todos as empreteiras
    public void sincEmpreiteiras(List<Long> empreteiraID, ProgressBar progress) throws Exception {
        new Thread(() -> {
            // An empty id list starts no request and leaves the table unchanged.
            if (!empreteiraID.isEmpty()) {
                List<Empreiteira> empreiteiraWS = null;
                try {
                    empreiteiraWS = new HTTPEmpreiteiraService(empreteiraID, this.getContext(), progress).execute().get();
                } catch (ExecutionException throwable) {
                    throwable.printStackTrace();
                } catch (InterruptedException throwable) {
                    throwable.printStackTrace();
                }

                if (empreiteiraWS == null || empreiteiraWS.isEmpty()) {
                    return;
                } else {
                    // Instead of diffing ids, the whole table is cleared and rebuilt from the
                    // server list. This runs only when the list has at least one entry, so a
                    // failed or empty fetch does not empty the table.
                    new Empreiteira().excluirTudo(this.getContext());
                    for (Empreiteira e : empreiteiraWS) {
                        e.criar(this.getContext());
                    }
                }
            }
        }).start();
    }

    //MÉTODO 5
    // busca todos as fichas
    public void sincFichas(List<Long> atividadesID, ProgressBar progress) throws Exception {
        // The thread is stored in the static field before it starts, so sincRevisoes can join it.
        sincronizacaoDeFichas = new Thread(() -> {
            List<Fichas> fichasWs = null;

            // Local fichas are read before the request, so fichas created by this run are never
            // candidates for deletion.
            List<Fichas> fichasDB = Fichas.procurar(this.getContext(), null, "", null, "");
            // Reset on every run, even when atividadesID is empty or the fetch fails; a later
            // sincRevisoes then removes no revisions.
            idDeFichasDeletadas = new ArrayList<>();

            if (atividadesID.isEmpty()) {
            } else {

                try {
                    fichasWs = new HTTPFichasService(atividadesID, this.getContext(), progress).execute().get();
                } catch (ExecutionException throwable) {
                    throwable.printStackTrace();
                } catch (InterruptedException throwable) {
                    throwable.printStackTrace();
                }

                if (fichasWs == null || fichasWs.isEmpty()) {
                    return;
                } else {
                    Set<Long> fchIdBusca = new HashSet<>();

                    for (Fichas f : fichasDB) {
                        fchIdBusca.add(f.getId());
                    }

                    for (Fichas f : fichasWs) {
                        if (!fchIdBusca.contains(f.getId())) {
                            f.criar(this.getContext());
                        } else {
                            f.salvar(this.getContext());
                        }
                    }

                    fchIdBusca = new HashSet<>();
                    for (Fichas f : fichasWs) {
                        fchIdBusca.add(f.getId());
                    }

                    for (Fichas f : fichasDB) {
                        if (!fchIdBusca.contains(f.getId())) {
                            // The id is recorded before excluding so that sincRevisoes can delete
                            // the revisions of fichas removed here. Example: local {10,11} and
                            // server {11} record 10.
                            idDeFichasDeletadas.add(f.getId());
                            f.excluir(this.getContext());
                        }
                    }
                }
            }
        });
        sincronizacaoDeFichas.start();
    }

    //MÉTODOS FICHA DE VERIFICAÇÃO
    //SINCRONIZA TODAS AS REVISÕES, REMOVE E SALVA
    //NECESSÁRIO PASSAR UMA LISTA DE FICHAS ADD DADOS
    public void sincRevisoes() throws Exception {
        new Thread(() -> {
            // The fichas thread fills idDeFichasDeletadas after this step is started.
            try {
                // The join makes idDeFichasDeletadas complete before the loop at the end reads it;
                // without it that loop could see an empty or partial list.
                if (sincronizacaoDeFichas != null) sincronizacaoDeFichas.join();
            } catch (InterruptedException e) {
                // On interruption the thread ends without touching any revision.
                return;
            }
            String[] colRevisao = new String[]{"id", "data", "ficha_id", "justificativa"};

            // Each ficha's nested revision is upserted by revision id, copying its id and date
            // plus the owning ficha id.
            for (Fichas f : this.listaDeFichas) {
                Revisoes revisaoWS = new Revisoes();
                revisaoWS.setId(f.getRevisoes().getId());
                revisaoWS.setData(f.getRevisoes().getData());
                revisaoWS.setFicha_id(f.getId());

                String[] parametro = new String[]{String.valueOf(f.getRevisoes().getId())};

                // A null lookup means the id is new, so criar inserts; otherwise salvar updates
                // the stored row.
                Revisoes revisaoDB = Revisoes.procurarRevUnica(this.getContext(), colRevisao, "id= ?", parametro, null);
                if (revisaoDB == null) {
                    revisaoWS.criar(this.getContext());
                } else {
                    revisaoWS.salvar(this.getContext());
                }
            }

            // Each id is a ficha id collected by sincFichas and is passed to Revisoes.excluir.
            for (Long idReviRemover : idDeFichasDeletadas) {
                Revisoes.excluir(this.getContext(), idReviRemover);
            }
        }).start();
        // Called right after start, on the caller's thread, so the grupos thread runs alongside
        // the revisions thread rather than after it.
        this.sincGrupos();
    }

    public void sincGrupos() throws Exception {
        new Thread(() -> {
            // Collects every server group id across all fichas; it is a list, so each contains
            // check below scans it linearly.
            List<Long> grupoIdDB = new ArrayList<>();
            String[] colGrupo = new String[]{"id", "nome", "revisao_id", "ordem"};

            for (Fichas f : this.listaDeFichas) {
                List<Grupos> GrupoWS = f.getRevisoes().getGrupos();
                long revisaoid = f.getRevisoes().getId();

                for (Grupos g : GrupoWS) {
                    Grupos grupoWS = new Grupos();
                    grupoIdDB.add(g.getId());
                    grupoWS.setId(g.getId());
                    grupoWS.setNome(g.getNome());
                    grupoWS.setOrdem(g.getOrdem());
                    // The owning revision id comes from the enclosing ficha, not from the group
                    // object.
                    grupoWS.setRevisaoId(revisaoid);

                    String[] parametro = new String[]{String.valueOf(g.getId())};

                    Grupos grupoDB = Grupos.procurarGrupoUnico(this.getContext(), colGrupo, "id= ?", parametro, null);
                    if (grupoDB == null) {
                        grupoWS.criar(this.getContext());
                    } else {
                        grupoWS.salvar(this.getContext());
                    }
                }
            }

            // Any stored group whose id was not seen in listaDeFichas is excluded, including
            // groups of fichas absent from this list.
            List<Grupos> gruposDB = Grupos.procurar(context, colGrupo, null, null, null);

            for (Grupos grupos : gruposDB) {
                if (!grupoIdDB.contains(grupos.getId())) {
                    grupos.excluir(context);
                }
            }
        }).start();
        // Starts the itens step at once, again without waiting for the grupos thread.
        this.sincItens();
    }

    public void sincItens() throws Exception {
        new Thread(() -> {
            String[] colItens = new String[]{"id", "nome", "grupo_id", "resposta_padrao", "ordem"};
            List<Long> itenIdDB = new ArrayList<>();

            for (Fichas f : this.listaDeFichas) {

                for (Grupos grupos : f.getRevisoes().getGrupos()) {

                    List<Itens> itensWS = grupos.getItens();

                    for (Itens itens : itensWS) {
                        // Ids from every group of every ficha form the keep-list for the delete
                        // pass below.
                        itenIdDB.add(itens.getId());
                        Itens itensNovos = new Itens();

                        itensNovos.setId(itens.getId());
                        itensNovos.setNome(itens.getNome());
                        itensNovos.setOrdem(itens.getOrdem());
                        itensNovos.setRespostaPadrao(itens.getRespostaPadrao());
                        // grupo_id is taken from the enclosing group, which links the item to it.
                        itensNovos.setGrupoId(grupos.getId());

                        String[] parametro = new String[]{String.valueOf(itens.getId())};

                        Itens itensDB = Itens.procurarItemUnico(this.getContext(), colItens, "id= ?", parametro, null);
                        if (itensDB == null) {
                            itensNovos.criar(this.getContext());
                        } else {
                            itensNovos.salvar(this.getContext());
                        }
                    }
                }
            }

            // Every stored item whose id is not in the keep-list is excluded.
            List<Itens> listaItens = Itens.procurar(this.getContext(), colItens, null, null, null);

            for (Itens itens : listaItens) {
                if (!itenIdDB.contains(itens.getId())) {
                    itens.excluir(this.getContext());
                }
            }
        }).start();

        this.sincItensGen();
    }

    public void sincItensGen() throws Exception {
        new Thread(() -> {
            String[] colItensGen = new String[]{"id", "nome", "revisao_id", "tipo", "ordem", "opcoes", "referencia"};
            List<Long> itenGenIdDB = new ArrayList<>();


            for (Fichas f : this.listaDeFichas) {
                List<ItensGenericos> itensGenWs = f.getRevisoes().getItensGenericos();


                for (ItensGenericos itensGenericos : itensGenWs) {
                    // With a try/catch per item, a failure on one generic item is logged and the
                    // loop goes on to the next.
                    try{
                        long itenGenId = itensGenericos.getId();
                        // The id joins the keep-list before the write, so if criar or salvar
                        // throws, the stored row is still kept by the delete pass.
                        itenGenIdDB.add(itensGenericos.getId());
                        ItensGenericos novoItemgen = new ItensGenericos();
                        novoItemgen.setId(itenGenId);
                        novoItemgen.setNome(itensGenericos.getNome());
                        novoItemgen.setOrdem(itensGenericos.getOrdem());
                        novoItemgen.setOpcoes(itensGenericos.getOpcoes());
                        novoItemgen.setReferencia(itensGenericos.getReferencia());
                        novoItemgen.setRevisaoId(f.getRevisoes().getId());

                        String[] parametro = new String[]{String.valueOf(itenGenId)};

                        ItensGenericos itenGenDb = ItensGenericos.procurarItemgenUnico(this.getContext(), colItensGen, "id= ?", parametro, null);
                        if (itenGenDb == null) {
                            novoItemgen.criar(this.getContext());
                        } else {
                            novoItemgen.salvar(this.getContext());
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }

            // The delete pass runs after all fichas and sits outside the try, so an exception here
            // ends the thread.
            List<ItensGenericos> listinhaItensGen = ItensGenericos.procurar(this.getContext(), colItensGen, null, null, null);


            for (ItensGenericos itensGenericos : listinhaItensGen) {

                if (!itenGenIdDB.contains(itensGenericos.getId())) {
                    itensGenericos.excluir(this.getContext());

                }
            }

        }).start();
        // The chain ends by calling sincEvidencias on the caller's thread.
        this.sincEvidencias();
    }

    //SINCRONIZA AS EVIDÊNCIAS
    public void sincEvidencias() {

        try {

            // The technician id is read here as well, so this step does not depend on a worker
            // thread having set the field.
            pref = this.getContext().getSharedPreferences("info", Context.MODE_PRIVATE);
            this.tecnicoId = pref.getLong("usuario_id", 0L);
            // Starts the non-conformity service without waiting for its result. It passes
            // this.progress, which is null unless the three-argument constructor was used, and a
            // newly constructed AppCompatActivity.
            new HTTPFichaverificacaoNaoConformidadeService(this.context, this.progress, new AppCompatActivity(), this.tecnicoId).execute();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    public Context getContext() {
        return context;
    }


}
