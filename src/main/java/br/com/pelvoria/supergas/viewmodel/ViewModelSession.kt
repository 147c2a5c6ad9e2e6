/*
 * Empty plain class that does not extend ViewModel and holds no state.
 */
package br.com.pelvoria.supergas.viewmodel

class ViewModelSession {
}
