/*
 * Shows a screen of 58 sound clips, one button row each, that plays a clip on tap and can share it
 * or set it as the ringtone or notification sound. onCreate loads a banner ad, then builds one row
 * per label from carregarBotoes. Each row has a play button and a transparent share button, both
 * tagged with the row index, and that index picks raw resource "som" plus the index. A single
 * MediaPlayer field is replaced on each play and released in onDestroy. Sharing first copies the
 * raw clip to external storage, and a dialog then passes that file path to compartilhar or
 * addRingtone.
 */
package br.com.valbenix.internationalsuperstarsoccerdeluxesons;

import android.Manifest;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class MainActivity extends AppCompatActivity {

    private AdView adView;
    /**
     * Length of the label array; it must equal the number of labels carregarBotoes assigns
     * (indices 0 to 57), since each index becomes a row and a sound number.
     */
    private int iTotal = 58;
    /**
     * Holds the one player currently in use, or null before the first play.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Labels in display order; a label's position is also the number of its raw sound file.
     */
    String[] listaBotoes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first, because carregarPublicidade and the loop below look up
        // views in it.
        setContentView(R.layout.activity_main);

        carregarPublicidade();

        // The info button opens SobreActivity on top of this screen.
        Button mainBtnInfo = (Button) findViewById(R.id.main_btnInfo);
        mainBtnInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, SobreActivity.class));
            }
        });

        // One params object is shared by every play button: full width, 120 px high, with 4 px
        // margins on the left, right and bottom.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                120);

        layoutParams.setMargins(4, 0, 4, 4);

        LinearLayout linearLayoutPrincipal = (LinearLayout) findViewById(R.id.layoutPrincipal);

        listaBotoes = carregarBotoes();


        for (int i = 0; i < listaBotoes.length; i++) {
            // Each row is a RelativeLayout with no placement rules. Both buttons therefore sit at
            // its top-left, and the share button covers the left part of the play button, which
            // the 140 px side padding keeps clear of text.
            final RelativeLayout layoutLinha = new RelativeLayout(this);

            final Button btnTocar = new Button(this);
            btnTocar.setLayoutParams(layoutParams);
            btnTocar.setBackgroundResource(R.drawable.fundo_botao);
            btnTocar.setGravity(Gravity.CENTER);
            btnTocar.setTextColor(Color.WHITE);
            btnTocar.setPadding(140, 0, 140, 0);
            btnTocar.setText(listaBotoes[i]);
            // The tag is the boxed row index, read back by both listeners. For example, tag 7
            // gives the name "som7".
            btnTocar.setTag(i);

            btnTocar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tag holds the row index, so the button at index i plays raw resource
                    // "som" + i; carregarBotoes' labels and the raw files must stay in the
                    // same order, e.g. index 29 ("Gol") plays som29.
                    int idMusica = getResources().getIdentifier("som" + view.getTag(), "raw",
                            getPackageName());

                    // Stopping and releasing the previous player first means a new tap cuts off
                    // any clip still playing instead of overlapping it.
                    if (mediaPlayer != null) {
                        mediaPlayer.stop();
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }

                    mediaPlayer = MediaPlayer.create(MainActivity.this, idMusica);

                    mediaPlayer.start();
                }
            });

            // The share button is 80 by 112 px and has no background. It is added after the play
            // button, so it is drawn on top and takes the taps inside its area.
            Button btnCompartilhar = new Button(this);
            btnCompartilhar.setWidth(80);
            btnCompartilhar.setHeight(112);
            btnCompartilhar.setBackgroundColor(Color.TRANSPARENT);
            btnCompartilhar.setPadding(4, 8, 140, 0);
            btnCompartilhar.setTag(i);

            btnCompartilhar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The same index-to-resource mapping; "som" plus the index also becomes the
                    // copied file's name, e.g. som29.mp3.
                    int idMusica = getResources().getIdentifier("som" + view.getTag(), "raw",
                            getPackageName());
                    menuCompartilhar(view, idMusica, "som" + view.getTag());
                }
            });

            layoutLinha.addView(btnTocar);
            layoutLinha.addView(btnCompartilhar);

            linearLayoutPrincipal.addView(layoutLinha);
        }
    }

    @Override
    protected void onDestroy() {
        // The null check skips the release when no clip was ever played.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        super.onDestroy();
    }

    /**
     * Runs on each share tap. It asks for storage and settings-write access, copies the clip, and
     * then offers three actions on the copied file. Any exception is swallowed, so a failure shows
     * nothing.
     */
    private void menuCompartilhar(View view, int idMusica, String nomeMusica) {
        try {
            if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
                ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
            }

            if(ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_SETTINGS) != PackageManager.PERMISSION_GRANTED){
                ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.WRITE_SETTINGS}, 0);
            }

            // From API 23, writing system settings needs the user to switch it on in a system
            // screen for this package. That screen is opened, and the method goes on without
            // waiting for it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(getApplicationContext())) {
                Intent intent = new Intent(
                        android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS,
                        Uri.parse("package:" + getPackageName()));

                startActivityForResult(intent, 200);
            }

            // This runs right after the permission requests, which are asynchronous, so on the
            // first tap the copy can happen before the user has answered; if writing failed,
            // copyFiletoExternalStorage returns null and no menu is shown.
            final String sPathArquivo = copyFiletoExternalStorage(idMusica, nomeMusica + ".mp3");

            if (sPathArquivo == null) {
                return;
            }

            // The item order matches the switch below: 0 shares, 1 sets the ringtone, and any
            // other index (here 2) sets the notification sound.
            CharSequence[] items = {"Compartilhar", "Definir como toque", "Definir como notificação"};

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainActivity.this);
            alertDialog.setTitle("Compartilhar");
            alertDialog.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0:
                            compartilhar(sPathArquivo);
                            break;
                        case 1:
                            addRingtone(sPathArquivo, true);
                            break;
                        default:
                            addRingtone(sPathArquivo, false);
                            break;
                    }
                }
            });
            alertDialog.create().show();
        } catch (Exception ignored) {
        }
    }

    /**
     * tipo true sets the default ringtone and false the default notification sound. In both cases
     * the copied file is first registered in MediaStore.
     */
    private void addRingtone(String sPath, boolean tipo) {
        // From API 23 the default tones can only be set once "modify system settings" is allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(getApplicationContext())) {
            return;
        }

        File estaFonteArquivo = new File(sPath);

        ContentValues content = new ContentValues();
        // The file path is what ties this row to the file. Title and artist are both set to the
        // app name.
        content.put(MediaStore.MediaColumns.DATA, estaFonteArquivo.getAbsolutePath());
        content.put(MediaStore.MediaColumns.TITLE, getResources().getString(R.string.app_name));
        content.put(MediaStore.MediaColumns.SIZE, estaFonteArquivo.length());
        content.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
        content.put(MediaStore.Audio.Media.ARTIST, getResources().getString(R.string.app_name));
        if(tipo){
            content.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        }else{
            content.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
        }

        // The content URI is chosen from the path, so a file on external storage goes to the
        // external audio table.
        Uri uri = MediaStore.Audio.Media.getContentUriForPath(estaFonteArquivo.getAbsolutePath());

        // Removes any row already registered for this path before inserting, so each call leaves a
        // single row for the file.
        getContentResolver().delete(
                uri,
                MediaStore.MediaColumns.DATA + "=?",
                new String[]{estaFonteArquivo.getAbsolutePath()});

        // insert can return null; that null is then passed on as the default ringtone or
        // notification URI.
        Uri uriSom = getContentResolver().insert(uri, content);

        if(tipo){
            RingtoneManager.setActualDefaultRingtoneUri(
                    MainActivity.this,
                    RingtoneManager.TYPE_RINGTONE,
                    uriSom);
        }else{
            RingtoneManager.setActualDefaultRingtoneUri(
                    MainActivity.this,
                    RingtoneManager.TYPE_NOTIFICATION,
                    uriSom);
        }
    }

    /**
     * The FileProvider authority is the package name plus ".arquivos" and must match the declared
     * provider, whose paths must cover the copied file. Otherwise getUriForFile throws, and the
     * catch drops the share silently.
     */
    private void compartilhar(String sPathArquivo) {
        try {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("audio/mp3");
            sendIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(MainActivity.this,
                    getPackageName() + ".arquivos", new File(sPathArquivo)));
            // The read grant lets the app chosen in the chooser open the content URI.
            sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(sendIntent, "Compartilhar"));
        } catch (Exception e){}
    }

    /**
     * Returns the absolute path of the copy, or null if any step throws.
     */
    private String copyFiletoExternalStorage(int resourceId, String resourceName) {
        // Files go to a folder named after the package at the root of external storage, e.g.
        // ".../br.com.valbenix.internationalsuperstarsoccerdeluxesons/som29.mp3"; the
        // same name is overwritten on every tap.
        String pathSDcard = Environment.getExternalStorageDirectory() + "/" + getPackageName() + "/";
        String sPathFinal = pathSDcard + resourceName;

        try {
            File pasta = new File(pathSDcard);

            // The result of mkdirs is not checked; if the folder cannot be made, the
            // FileOutputStream below throws and the method returns null.
            if (!pasta.exists()) {
                pasta.mkdirs();
            }

            // Opening the stream truncates an existing file of the same name.
            FileOutputStream out = new FileOutputStream(sPathFinal);
            InputStream in = getResources().openRawResource(resourceId);

            byte[] buff = new byte[1024];
            int read = 0;

            try {
                // Copies in 1 KB chunks until read returns -1 at the end of the resource. The
                // finally block closes both streams even if a write fails.
                while ((read = in.read(buff)) > 0) {
                    out.write(buff, 0, read);
                }
            } finally {
                in.close();
                out.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return sPathFinal;
    }

    /**
     * Carrega a publicidade.
     */
    private void carregarPublicidade() {
        // The SDK is initialized before the banner is created and the ad is requested.
        MobileAds.initialize(this, "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");

        adView = new AdView(this);
        adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        // SMART_BANNER lets the banner's size follow the screen width.
        adView.setAdSize(AdSize.SMART_BANNER);
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.publicidadeLayout);
        relativeLayout.addView(adView);

        // A default request with no extra targeting.
        AdRequest adRequest = new AdRequest.Builder().build();

        adView.loadAd(adRequest);
    }

    /**
     * Método responsável por carregar os botões do menu.
     */
    private String[] carregarBotoes() {
        // Labels are assigned by position, so inserting one shifts the sound number of every label
        // after it.
        String[] botoes = new String[iTotal];

        botoes[0] = "Abertura";
        botoes[1] = "Futebol Brasileiro 96";
        botoes[2] = "Ronaldinho Soccer 97";
        botoes[3] = "A bomba";
        botoes[4] = "A bota";
        botoes[5] = "Abroguiou";
        botoes[6] = "Acabou";
        botoes[7] = "Adiantado";
        botoes[8] = "A pega";
        botoes[9] = "Árbitro cachorro 1";
        botoes[10] = "Árbitro cachorro 2";
        botoes[11] = "Autogol";
        botoes[12] = "Belo passe";
        botoes[13] = "Bom jogada";
        botoes[14] = "Bom passe";
        botoes[15] = "Bom pegada";
        botoes[16] = "Bom tiro";
        botoes[17] = "Cabeçada";
        botoes[18] = "Cartão amarelo";
        botoes[19] = "Cartão vermelho";
        botoes[20] = "Começou";
        botoes[21] = "Corner";
        botoes[22] = "Despejou";
        botoes[23] = "Dirty play ref";
        botoes[24] = "Escanteio";
        botoes[25] = "Expulsado";
        botoes[26] = "Falta";
        botoes[27] = "Finais";
        botoes[28] = "Forte bomba";
        botoes[29] = "Gol";
        botoes[30] = "Gol gol";
        botoes[31] = "Gol gol goool";
        botoes[32] = "Golero frente a frente";
        botoes[33] = "Grande jogada";
        botoes[34] = "Interceptou";
        botoes[35] = "Jogo bonito";
        botoes[36] = "Meio tempo";
        botoes[37] = "Não";
        botoes[38] = "Nice dummy";
        botoes[39] = "Oe goleiro";
        botoes[40] = "Oe penalti";
        botoes[41] = "Partida empatada";
        botoes[42] = "Passe longo";
        botoes[43] = "Perigo";
        botoes[44] = "Pro gol";
        botoes[45] = "Repetição";
        botoes[46] = "Saiu a bola";
        botoes[47] = "Saque do goleiro";
        botoes[48] = "Semifinais";
        botoes[49] = "Tempo extra";
        botoes[50] = "Tiro livre";
        botoes[51] = "Tirou";
        botoes[52] = "Uh quase";
        botoes[53] = "Uma falta é";
        botoes[54] = "Viva senna";
        botoes[55] = "Você pediu";
        botoes[56] = "Whoopee";
        botoes[57] = "Yes";

        return botoes;
    }
}
