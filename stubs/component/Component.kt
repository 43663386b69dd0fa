// Stand-in for a component host and the delegate that serves it.
package component

class ComponentHost

class HostDelegate(val host: ComponentHost)
