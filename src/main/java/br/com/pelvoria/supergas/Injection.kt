package br.com.pelvoria.supergas

import br.com.pelvoria.supergas.viewmodel.ViewModelFactory

/**
 * Enable injection in ViewModels
 */
object Injection {

    /**
     * Creates an instance of [ViewModelFactory]
     */
    @JvmStatic
    fun provideViewModelFactory(): ViewModelFactory =
            ViewModelFactory()

}
