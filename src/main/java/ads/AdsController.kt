package ads

import app.di.DaggerAppComponent
import app.di.MainInjector
import app.di.SettingsInjector
import app.di.SubcomponentFactory
import com.solsarix.parcel.tracker.PackageTrackerApplication
import modules.AppModule
import modules.MainModule
import modules.SettingsModule
import modules.SubcomponentModule

/**
 * The application's DI holder: one app component, and the injectors the screens hand themselves to.
 */
class AdsController(private val application: PackageTrackerApplication) {

    private var subcomponents: SubcomponentFactory? = null
    private lateinit var mainInjector: MainInjector
    private lateinit var settingsInjector: SettingsInjector

    /**
     * Builds the app component on the first call, and new injectors over it on every call.
     */
    fun initialize() {
        val factory = subcomponents ?: DaggerAppComponent.builder()
                .appModule(AppModule(application))
                .build()
                .newSubcomponentFactory(SubcomponentModule())
                .also { subcomponents = it }
        mainInjector = factory.createMainInjector(MainModule())
        settingsInjector = factory.createSettingsInjector(SettingsModule())
    }

    fun mainComponent(): MainInjector = mainInjector

    fun settingsComponent(): SettingsInjector = settingsInjector
}
