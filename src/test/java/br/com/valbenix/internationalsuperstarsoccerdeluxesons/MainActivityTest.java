/*
 * Robolectric tests that drive MainActivity through its views and check the effects: the rows of
 * sound buttons, the ad area, the about screen, playback, sharing and setting a ringtone or
 * notification sound. Each test starts from a freshly built activity and reaches buttons by
 * position in the main layout, where each row holds a play button at index 0 and a menu button at
 * index 1. Opening a row's menu copies that row's sound to external storage. The menu's items are
 * share (0), ringtone (1) and notification (2).
 */
package br.com.valbenix.internationalsuperstarsoccerdeluxesons;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity activity;
    /**
     * Its children are the rows, so row n of the list is child n of this layout.
     */
    private LinearLayout linhas;

    @Before
    public void setUp() {
        // setupActivity runs the activity through create, start and resume, so the rows and the ad
        // view already exist when each test begins.
        activity = Robolectric.setupActivity(MainActivity.class);
        linhas = activity.findViewById(R.id.layoutPrincipal);
    }

    private Button botao(int linha, int indice) {
        return (Button) ((ViewGroup) linhas.getChildAt(linha)).getChildAt(indice);
    }

    /**
     * Takes the most recent dialog, so a row whose menu button shows no dialog yields the list of
     * an older one.
     */
    private ListView abrirMenu(int linha) {
        botao(linha, 1).performClick();
        return ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
    }

    /**
     * Marks the write-settings app op as errored for this app, so the activity is refused
     * permission to change system settings.
     */
    private void negarAlterarConfiguracoes() {
        shadowOf(activity.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), activity.getPackageName(), AppOpsManager.MODE_ERRORED);
    }

    /**
     * Path the activity is expected to copy a row's sound to, for example row 29 maps to som29.mp3
     * under a folder named after the package.
     */
    private File arquivo(int linha) {
        return new File(Environment.getExternalStorageDirectory(),
                activity.getPackageName() + "/som" + linha + ".mp3");
    }

    @Test
    public void inicioMostraAs58LinhasEAPublicidade() {
        // Row 29 is the middle of the 58 rows, which are numbered 0 to 57.
        assertEquals(58, linhas.getChildCount());
        assertEquals("Abertura", botao(0, 0).getText().toString());
        assertEquals("Gol", botao(29, 0).getText().toString());
        assertEquals("Yes", botao(57, 0).getText().toString());
        ViewGroup publicidade = activity.findViewById(R.id.publicidadeLayout);
        assertTrue(publicidade.getChildAt(0) instanceof AdView);
    }

    @Test
    public void botaoInfoAbreSobre() {
        activity.findViewById(R.id.main_btnInfo).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SobreActivity.class.getName(), intent.getComponent().getClassName());

        SobreActivity sobre = Robolectric.buildActivity(SobreActivity.class, intent).setup().get();
        ViewGroup tela = sobre.findViewById(android.R.id.content);
        // The first child of the content frame is the layout's root; its first child holds the
        // app's name.
        TextView nome = (TextView) ((ViewGroup) tela.getChildAt(0)).getChildAt(0);
        assertEquals("Sons de Futebol", nome.getText().toString());
    }

    @Test
    public void tocarUmSomParaOAnterior() {
        // Both sounds get a duration of 300 ms and no preparation delay, so the shadow player
        // knows these sources and can start them.
        ShadowMediaPlayer.addMediaInfo(fonte(R.raw.som29), new ShadowMediaPlayer.MediaInfo(300, 0));
        ShadowMediaPlayer.addMediaInfo(fonte(R.raw.som3), new ShadowMediaPlayer.MediaInfo(300, 0));

        botao(29, 0).performClick();
        // The player lives in a private field, read by reflection after each click to find the
        // current instance.
        MediaPlayer primeiro = ReflectionHelpers.getField(activity, "mediaPlayer");
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(primeiro).getState());
        assertEquals(fonte(R.raw.som29), shadowOf(primeiro).getDataSource());

        botao(3, 0).performClick();
        MediaPlayer segundo = ReflectionHelpers.getField(activity, "mediaPlayer");
        // Starting a second sound must release the first player (END) and create a new one rather
        // than reuse it.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(primeiro).getState());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(segundo).getState());
        assertEquals(fonte(R.raw.som3), shadowOf(segundo).getDataSource());
    }

    private DataSource fonte(int som) {
        // The URI ends in the raw resource's numeric id, the form the activity uses as its data
        // source.
        return DataSource.toDataSource("android.resource://" + activity.getPackageName() + "/" + som);
    }

    @Test
    public void areaDeCompartilharCopiaOSomEAbreOMenu() throws Exception {
        negarAlterarConfiguracoes();
        ListView menu = abrirMenu(29);

        // The copy in external storage must match the raw resource byte for byte.
        byte[] som = activity.getResources().openRawResource(R.raw.som29).readAllBytes();
        assertArrayEquals(som, Files.readAllBytes(arquivo(29).toPath()));
        assertEquals(3, menu.getAdapter().getCount());
        assertEquals("Definir como notificação", menu.getAdapter().getItem(2).toString());
        ShadowActivity.IntentForResult pedido;
        // Other activities may have been started for a result first; the loop skips them until it
        // finds request code 200.
        do {
            pedido = shadowOf(activity).getNextStartedActivityForResult();
        } while (pedido.requestCode != 200);
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, pedido.intent.getAction());

        // A directory now sits where row 3's file would be written, so that copy cannot be made.
        assertTrue(arquivo(3).mkdirs());
        botao(3, 1).performClick();
        // Only row 29's dialog was ever shown: when the copy fails, no menu opens.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void compartilharAbreOSeletorComOArquivo() throws Exception {
        ListView menu = abrirMenu(29);
        // Clears whatever opening the menu started, so the next started activity comes from the
        // share item.
        shadowOf(activity).clearNextStartedActivities();
        menu.performItemClick(null, 0, 0);

        Intent seletor = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, seletor.getAction());
        Intent envio = seletor.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, envio.getAction());
        assertEquals("audio/mp3", envio.getType());
        // The receiving app can read the shared URI only because of this grant flag.
        assertTrue((envio.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri som = envio.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared URI must resolve through the content resolver to the same bytes as the copied
        // file.
        assertArrayEquals(Files.readAllBytes(arquivo(29).toPath()),
                activity.getContentResolver().openInputStream(som).readAllBytes());
    }

    @Test
    public void definirComoToqueOuNotificacao() {
        // Registers Midia under the media store authority, so the activity's inserts and deletes
        // land in its lists.
        Midia midia = Robolectric.setupContentProvider(Midia.class, MediaStore.AUTHORITY);
        String[][] casos = {
                {MediaStore.Audio.Media.IS_RINGTONE, Settings.System.RINGTONE},
                {MediaStore.Audio.Media.IS_NOTIFICATION, Settings.System.NOTIFICATION_SOUND}};
        String caminho = arquivo(29).getAbsolutePath();
        Uri tabela = MediaStore.Audio.Media.getContentUriForPath(caminho);

        // Item 1 sets the ringtone and item 2 the notification sound, matching casos[0] and
        // casos[1].
        for (int item = 1; item <= 2; item++) {
            abrirMenu(29).performItemClick(null, item, item);

            ContentValues linha = midia.inseridos.get(item - 1);
            // Each choice first deletes any media row for the same path, then inserts a new one
            // flagged for its use.
            assertEquals(caminho, midia.apagados.get(item - 1));
            assertEquals(caminho, linha.getAsString(MediaStore.MediaColumns.DATA));
            assertEquals(Boolean.TRUE, linha.getAsBoolean(casos[item - 1][0]));
            // Midia numbers inserts from 1, so the ringtone row gets id 1 and the notification row
            // id 2, and the setting must hold that URI.
            assertEquals(ContentUris.withAppendedId(tabela, item).toString(),
                    Settings.System.getString(activity.getContentResolver(), casos[item - 1][1]));
        }

        negarAlterarConfiguracoes();
        abrirMenu(3).performItemClick(null, 1, 1);
        // With permission denied, choosing ringtone on row 3 leaves the setting at the row 29
        // value from the loop.
        assertEquals(ContentUris.withAppendedId(tabela, 1).toString(),
                Settings.System.getString(activity.getContentResolver(), Settings.System.RINGTONE));
    }

    /** The host's media store, as far as the test needs it: it keeps what is inserted and deleted. */
    public static class Midia extends ContentProvider {
        /**
         * Entries in call order, read by index in the test; inseridos holds what insert received,
         * apagados the path from each delete.
         */
        final List<ContentValues> inseridos = new ArrayList<>();
        final List<String> apagados = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            inseridos.add(values);
            // The id is the count of inserts so far, so the first insert returns id 1 and the
            // second id 2.
            return ContentUris.withAppendedId(uri, inseridos.size());
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            // The activity must delete by exact path with one bound argument, which is recorded.
            assertEquals(MediaStore.MediaColumns.DATA + "=?", selection);
            apagados.add(selectionArgs[0]);
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            // Gives no type until something has been inserted, then reports audio/mp3.
            return inseridos.isEmpty() ? null : "audio/mp3";
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
