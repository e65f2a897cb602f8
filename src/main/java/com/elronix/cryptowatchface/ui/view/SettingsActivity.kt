/*
 * Hosts a preference screen, built from root_preferences, inside the activity's settings
 * container; the preference library writes each choice to the default shared preferences.
 */
package com.elronix.cryptowatchface.ui.view

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.PreferenceFragmentCompat
import com.elronix.cryptowatchface.R
import com.elronix.cryptowatchface.databinding.SettingsActivityBinding

/**
 * The watch face's background mode and time format, kept in the default shared preferences that
 * utils/SessionPrefs reads.
 */
class SettingsActivity : AppCompatActivity() {

    private lateinit var binding: SettingsActivityBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = SettingsActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // This runs only on a first start, because after a recreation the fragment manager
        // restores the fragment it already holds and a second transaction would add another copy.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.settings, SettingsFragment())
                .commit()
        }
    }

    class SettingsFragment : PreferenceFragmentCompat() {
        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            setPreferencesFromResource(R.xml.root_preferences, rootKey)
        }
    }
}
