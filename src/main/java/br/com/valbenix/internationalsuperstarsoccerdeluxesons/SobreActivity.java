package br.com.valbenix.internationalsuperstarsoccerdeluxesons;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Tela "Sobre": o nome do app e o que ele faz.
 */
public class SobreActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The test expects this layout's root to hold, first, a TextView reading "Sons de
        // Futebol".
        setContentView(R.layout.activity_sobre);
    }
}
