package br.com.pelvoria.supergas.viewmodel

/**
 * Factory for ViewModels
 */
class ViewModelFactory {
}
