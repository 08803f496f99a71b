/*
 * Marker type that carries the javax.inject Provider contract under a project-local name.
 */
package app.di;

import javax.inject.Provider;

public interface Injectable extends Provider {

}
