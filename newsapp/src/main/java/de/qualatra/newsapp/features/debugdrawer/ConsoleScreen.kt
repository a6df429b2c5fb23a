package de.qualatra.newsapp.features.debugdrawer

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import de.qualatra.newsapp.ui.theme.GJNewsAppTheme
import org.koin.androidx.scope.ScopeActivity
import org.koin.androidx.viewmodel.ext.android.viewModel

object ConsoleScreen {
    fun open(context: Context) {
        context.startActivity(Intent(context, ConsoleActivity::class.java))
    }

    class ConsoleActivity : ScopeActivity() {
        private val viewModel by viewModel<ConsoleViewModel>()

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            // Runs on every onCreate, including recreation after configuration changes, while the
            // ViewModel instance survives, so onCreate may repeat on it.
            viewModel.onCreate()

            // Closing the console finishes this activity.
            setContent { GJNewsAppTheme { ConsoleScreen(viewModel, onCloseRequest = ::finish) } }
        }
    }
}
