/* Stand-in for the runtime's base marker interface, which other marker interfaces extend. */
package app.steps

interface BaseMarker
