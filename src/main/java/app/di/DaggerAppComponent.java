/*
 * Builds and holds the app's dependency graph with Dagger's runtime helpers, and hands out
 * injectors that set fields on activities, a job service and the application. Builder requires an
 * AppModule, supplies a NetworkModule and creates AppComponentImpl, whose initialize creates the
 * app-wide providers once. newSubcomponentFactory returns a SubcomponentFactoryImpl tied to that
 * component, which creates either a SettingsInjectorImpl or a MainInjectorImpl. Each child reads
 * the parent's provider fields, so the parent must finish initialize first; its constructor
 * guarantees this. Providers wrapped in DoubleCheck.provider give one instance per owning object,
 * while presenters, caches and several helpers are created anew on every injection.
 */
package app.di;

import android.content.Context;

import dagger.internal.Preconditions;
import dagger.internal.DoubleCheck;
import javax.inject.Provider;

import com.google.errorprone.annotations.CanIgnoreReturnValue;
import com.solsarix.parcel.tracker.PackageTrackerApplication;
import com.solsarix.parcel.tracker.ui.delivery.add.AddDeliveryActivity;
import com.solsarix.parcel.tracker.ui.delivery.details.DetailsActivity;
import com.solsarix.parcel.tracker.ui.delivery.select_carrier.SelectCarrierActivity;
import com.solsarix.parcel.tracker.ui.main.MainActivity;
import com.solsarix.parcel.tracker.ui.onboarding.Onboarding3Activity;
import com.solsarix.parcel.tracker.ui.paywall.PaywallActivity;
import com.solsarix.parcel.tracker.ui.rateapp.RateAppActivity;
import com.solsarix.parcel.tracker.ui.settings.SettingsActivity;
import com.solsarix.parcel.tracker.ui.splash.SplashActivity;
import com.solsarix.parcel.tracker.util.push.inapp.InAppPushJobService;
import com.solsarix.parcel.tracker.util.push.inapp.PushServiceMembersInjector;

import adddelivery.AddDeliveryMembersInjector;
import app.adddelivery.AddDeliveryPresenter;
import adddelivery.AddDeliveryPresenterFactory;
import adddelivery.AddDeliveryPresenterMembers;
import app.analytics.AnalyticsLogger;
import api.ConverterFactory;
import application.ApplicationMembersInjector;

import cache.CacheStore;
import cache.CarrierCache;

import carrierlist.CarrierListPresenter;
import carrierlist.CarrierListPresenterFactory;
import carrierlist.CarrierListPresenterMembers;
import carrierlist.SplashMembersInjector;

import carriers.GetCarrierListUseCase;
import carriers.DetectCarriersUseCase;

import app.billing.BillingManager;

import app.deliveries.presenter.DeliveriesPresenter;
import deliveries.DeliveriesPresenterFactory;
import deliveries.DeliveriesPresenterMembers;
import deliveries.MainMembersInjector;

import detail.DetailsMembersInjector;
import app.tracker.detail.DetailsPresenter;
import detail.DetailsPresenterFactory;
import detail.DetailsPresenterMembers;

import fcm.SetFcmTokenUseCase;

import icons.CarrierIconRegistry;

import invites.CountInvitesUseCase;
import invites.RegisterInviteUseCase;
import invites.UseInvitesUseCase;

import modules.AddTrackFactory;
import modules.AppModule;
import modules.CarrierDetectorFactory;
import modules.ContextFactory;
import modules.CountInvitesFactory;
import modules.DetectCarriersFactory;
import modules.FcmTokenFactory;
import modules.GetTracksFactory;
import modules.GetUserUseCaseFactory;
import modules.IconRegistryFactory;
import modules.MainModule;
import modules.NetworkModule;
import modules.PaidStatusFactory;
import modules.ParcelServiceFactory;
import modules.PrefStoreFactory;
import modules.RegisterInviteFactory;
import modules.RemoteConfigFactory;
import modules.ServiceProviderFactory;
import modules.SetPaidStatusUseCaseFactory;
import modules.SetUserUseCaseFactory;
import modules.SettingsModule;
import modules.SlugLookupFactory;
import modules.SubcomponentModule;
import modules.TrackInfoFactory;
import modules.UpdateTrackFactory;
import modules.UseInvitesFactory;

import onboarding.OnboardingMembersInjector;

import com.solsarix.parcel.tracker.util.preferences.PrefStore;

import premium.PaywallMembersInjector;
import premium.PremiumMembersInjector;
import app.premium.PremiumPresenter;
import premium.PremiumPresenterFactory;

import rateapp.RateAppMembersInjector;

import app.api.PackageTrackerRepository;
import remote.RepositoryFactory;
import app.api.TrackerApiClient;
import remote.TrackerApiFactory;

import repository.CarrierRepositoryFactory;
import app.repository.CarrierRepositoryImpl;
import repository.PrivateNetRepositoryFactory;
import app.repository.PrivateNetRepositoryImpl;

import app.carrier.viewmodel.CarrierViewModel;
import selectcarrier.SelectCarrierMembersInjector;

import tracker.api.ParcelTrackerService;

import settings.SettingsMembersInjector;
import tracker.presenter.SettingsPresenter;
import settings.SettingsPresenterFactory;
import settings.SettingsPresenterMembersInjector;

import usecase.AddTrackUseCase;
import usecase.GetTracksUseCase;
import usecase.SlugLookupUseCase;
import usecase.TrackInfoUseCase;
import usecase.TrackNumberLookupUseCase;
import usecase.UpdateTrackUseCase;

import user.GetUserUseCase;
import user.SetPaidStatusUseCase;
import user.SetServiceProviderUseCase;
import user.SetUserUseCase;

public final class DaggerAppComponent {
  /**
   * Each call returns a new Builder, so components built from separate builders share no
   * instances.
   */
  public static Builder builder() {
    return new Builder();
  }

  public static final class Builder {
    /**
     * Required: build fails through checkBuilderRequirement if appModule was never set.
     */
    private AppModule appModule;

    /**
     * The Builder offers no setter for this field, so build fills it with a new NetworkModule.
     */
    private NetworkModule networkModule;

    private Builder() {
    }

    public Builder appModule(AppModule appModule) {
      // checkNotNull throws at once on null, so a missing module shows up here rather than later
      // inside a factory.
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }

    /**
     * Each call creates a separate AppComponentImpl with its own scoped instances; the
     * NetworkModule created on the first successful call stays in the field and is reused by later
     * calls.
     */
    public ComponentFactory build() {
      Preconditions.checkBuilderRequirement(appModule, AppModule.class);
      if (networkModule == null) {
        this.networkModule = new NetworkModule();
      }
      return new AppComponentImpl(appModule, networkModule);
    }
  }

  /**
   * Root component: owns the app-wide providers and passes itself to every SubcomponentFactoryImpl
   * it creates.
   */
  private static final class AppComponentImpl implements ComponentFactory {
    /**
     * Self-reference handed to child objects so they can read the provider fields below.
     */
    private final AppComponentImpl appComponent = this;

    /**
     * Scoped Context from ContextFactory; prefStore, packageTrackerRepository, trackerApiClient,
     * carrierIconRegistry and remoteConfig all take it.
     */
    private Provider<Context> context;

    /**
     * Scoped PrefStore; most injection methods in both child injectors read it, so those screens
     * share one instance per component.
     */
    private Provider<PrefStore> prefStore;

    /**
     * Scoped; MainInjectorImpl builds its CarrierRepositoryImpl provider on top of this one.
     */
    private Provider<PackageTrackerRepository> packageTrackerRepository;

    /**
     * Scoped API client; both this component's and MainInjectorImpl's private-net repository
     * factories take it.
     */
    private Provider<TrackerApiClient> trackerApiClient;

    /**
     * Scoped icon registry shared by the add-delivery and select-carrier screens.
     */
    private Provider<CarrierIconRegistry> carrierIconRegistry;

    private Provider<PrivateNetRepositoryImpl> privateNetRepository;

    /**
     * Scoped; wrapped by SetServiceProviderUseCase in SettingsInjectorImpl and by
     * TrackNumberLookupUseCase in MainInjectorImpl.
     */
    private Provider<ParcelTrackerService> parcelTrackerService;

    /**
     * Holds a BillingManager from RemoteConfigFactory; scoped, and read only when a
     * PremiumPresenter is injected.
     */
    private Provider<BillingManager> remoteConfig;

    /**
     * Calls initialize from the constructor, so every provider field is set before the component
     * can be handed out.
     */
    private AppComponentImpl(AppModule appModule, NetworkModule networkModule) {

      initialize(appModule, networkModule);

    }

    /**
     * Each factory receives the current value of the provider fields it depends on, so a field
     * must be assigned before any line that passes it. Context therefore comes first, and
     * privateNetRepository must precede parcelTrackerService; moving a line above its inputs would
     * pass null to that factory. DoubleCheck.provider defers creation to the first get and then
     * returns the cached instance.
     */
    private void initialize(final AppModule appModule, final NetworkModule networkModule) {
      this.context = DoubleCheck.provider(ContextFactory.create(appModule));
      this.prefStore = DoubleCheck.provider(PrefStoreFactory.create(appModule, context));
      this.packageTrackerRepository = DoubleCheck.provider(RepositoryFactory.create(context));
      this.trackerApiClient = DoubleCheck.provider(TrackerApiFactory.create(context));
      this.carrierIconRegistry = DoubleCheck.provider(IconRegistryFactory.create(appModule, context));
      // Not scoped: every injection gets a new repository instance.
      this.privateNetRepository = PrivateNetRepositoryFactory.create(trackerApiClient, ConverterFactory.create());
      // Because this provider is scoped, the unscoped repository provider it wraps is asked for an
      // instance only once, on the first get.
      this.parcelTrackerService = DoubleCheck.provider(ParcelServiceFactory.create(networkModule, privateNetRepository));
      this.remoteConfig = DoubleCheck.provider(RemoteConfigFactory.create(appModule, context));
    }

    @Override
    public SubcomponentFactory newSubcomponentFactory(SubcomponentModule subcomponentModule) {
      // Rejects a null module before any factory object is created.
      Preconditions.checkNotNull(subcomponentModule);
      // Each call returns a new factory, but every factory shares this component's scoped
      // instances.
      return new SubcomponentFactoryImpl(appComponent, subcomponentModule);
    }
  }

  /**
   * Middle layer between the root component and the two child injectors; every create call builds
   * a new child, so two injectors from the same factory keep separate scoped use cases.
   */
  private static final class SubcomponentFactoryImpl implements SubcomponentFactory {
    private final AppComponentImpl appComponent;

    /**
     * Self-reference passed to each child injector it creates.
     */
    private final SubcomponentFactoryImpl subcomponentFactory = this;

    private SubcomponentFactoryImpl(AppComponentImpl appComponent,
        SubcomponentModule subcomponentModuleParam) {
      this.appComponent = appComponent;
    }

    @Override
    public SettingsInjector createSettingsInjector(SettingsModule module) {
      // The null check comes first, so no half-built injector exists when the module is missing.
      Preconditions.checkNotNull(module);
      return new SettingsInjectorImpl(appComponent, subcomponentFactory, module);
    }

    @Override
    public MainInjector createMainInjector(MainModule module) {
      // Same null check as for the settings injector; the returned MainInjectorImpl has set all
      // its providers by the time its constructor returns.
      Preconditions.checkNotNull(module);
      return new MainInjectorImpl(appComponent, subcomponentFactory, module);
    }
  }

  /**
   * Child injector for the paywall, onboarding and settings screens; its three user-related use
   * cases are scoped to this injector and shared by every presenter it builds.
   */
  private static final class SettingsInjectorImpl implements SettingsInjector {
    private final AppComponentImpl appComponent;

    private final SubcomponentFactoryImpl subcomponentFactory;

    private final SettingsInjectorImpl settingsInjector = this;

    /**
     * Scoped per injector; the same instance goes to every PremiumPresenter and SettingsPresenter
     * built here.
     */
    private Provider<SetPaidStatusUseCase> setPaidStatusUseCase;

    private Provider<SetUserUseCase> setUserUseCase;

    private Provider<GetUserUseCase> getUserUseCase;

    private SettingsInjectorImpl(AppComponentImpl appComponent,
        SubcomponentFactoryImpl subcomponentFactory, SettingsModule settingsModuleParam) {
      this.appComponent = appComponent;
      this.subcomponentFactory = subcomponentFactory;

      // Runs after both parent references are set, since initialize reads
      // appComponent.privateNetRepository.
      initialize(settingsModuleParam);

    }

    /**
     * All three use cases take the parent's unscoped repository provider, so each one gets its own
     * PrivateNetRepositoryImpl when it is first requested.
     */
    private void initialize(final SettingsModule settingsModuleParam) {
      this.setPaidStatusUseCase = DoubleCheck.provider(SetPaidStatusUseCaseFactory.create(settingsModuleParam, appComponent.privateNetRepository));
      this.setUserUseCase = DoubleCheck.provider(SetUserUseCaseFactory.create(settingsModuleParam, appComponent.privateNetRepository));
      this.getUserUseCase = DoubleCheck.provider(GetUserUseCaseFactory.create(settingsModuleParam, appComponent.privateNetRepository));
    }

    @CanIgnoreReturnValue
    private PaywallActivity injectPaywallActivity(PaywallActivity instance) {
      PaywallMembersInjector.injectPremiumPresenter(instance, createPremiumPresenter());
      PaywallMembersInjector.injectPrefStore(instance, appComponent.prefStore.get());
      return instance;
    }

    @CanIgnoreReturnValue
    private Onboarding3Activity injectOnboardingActivity(Onboarding3Activity instance) {
      OnboardingMembersInjector.injectPrefStore(instance, appComponent.prefStore.get());
      return instance;
    }

    /**
     * Fills the fields a PremiumPresenter does not take in its constructor; it must run after
     * PremiumPresenterFactory.create, and createPremiumPresenter keeps that order.
     */
    @CanIgnoreReturnValue
    private PremiumPresenter injectPremiumPresenter(PremiumPresenter instance) {
      PremiumMembersInjector.injectPrefStore(instance, appComponent.prefStore.get());
      PremiumMembersInjector.injectRemoteConfig(instance, appComponent.remoteConfig.get());
      return instance;
    }

    @CanIgnoreReturnValue
    private SettingsActivity injectSettingsActivity(SettingsActivity instance) {
      SettingsMembersInjector.injectPresenter(instance, createSettingsPresenter());
      SettingsMembersInjector.injectPrefStore(instance, appComponent.prefStore.get());
      return instance;
    }

    @CanIgnoreReturnValue
    private SettingsPresenter injectSettingsPresenter(SettingsPresenter instance) {
      SettingsPresenterMembersInjector.injectPrefStore(instance, appComponent.prefStore.get());
      return instance;
    }

    /**
     * Arguments follow PremiumPresenterFactory.create's order: paid status, user, then a new
     * service-provider use case; field injection follows construction.
     */
    private PremiumPresenter createPremiumPresenter() {
      return injectPremiumPresenter(PremiumPresenterFactory.create(setPaidStatusUseCase.get(), setUserUseCase.get(), createSetServiceProviderUseCase()));
    }

    /**
     * Not scoped: each PremiumPresenter gets its own SetServiceProviderUseCase, all wrapping the
     * one shared ParcelTrackerService.
     */
    private SetServiceProviderUseCase createSetServiceProviderUseCase() {
      return new SetServiceProviderUseCase(appComponent.parcelTrackerService.get());
    }

    /**
     * Passes the same setUserUseCase and setPaidStatusUseCase instances that premium presenters
     * from this injector receive, so both screens act on shared use-case objects.
     */
    private SettingsPresenter createSettingsPresenter() {
      return injectSettingsPresenter(SettingsPresenterFactory.create(getUserUseCase.get(), setUserUseCase.get(), setPaidStatusUseCase.get()));
    }

    /**
     * The public entry points below discard the returned instance; the activity is filled in
     * place.
     */
    @Override
    public void injectPaywall(PaywallActivity activity) {
      injectPaywallActivity(activity);
    }

    @Override
    public void injectOnboarding(Onboarding3Activity activity) {
      injectOnboardingActivity(activity);
    }

    @Override
    public void injectSettings(SettingsActivity activity) {
      injectSettingsActivity(activity);
    }
  }

  /**
   * Main scope: builds its own carrier and private-net repositories, plus the carrier-list use case and twelve
   * use cases on top of them.
   */
  private static final class MainInjectorImpl implements MainInjector {
    private final AppComponentImpl appComponent;

    private final SubcomponentFactoryImpl subcomponentFactory;

    private final MainInjectorImpl mainInjector = this;

    /**
     * Unscoped: getCarrierListUseCase and detectCarriersUseCase each receive a separate
     * CarrierRepositoryImpl.
     */
    private Provider<CarrierRepositoryImpl> carrierRepository;

    private Provider<GetCarrierListUseCase> getCarrierListUseCase;

    /**
     * Separate from the root component's provider of the same name, though both are built over the
     * root's scoped TrackerApiClient.
     */
    private Provider<PrivateNetRepositoryImpl> privateNetRepository;

    private Provider<GetTracksUseCase> getTracksUseCase;

    private Provider<SetFcmTokenUseCase> setFcmTokenUseCase;

    private Provider<SetPaidStatusUseCase> setPaidStatusUseCase;

    private Provider<CountInvitesUseCase> countInvitesUseCase;

    private Provider<UseInvitesUseCase> useInvitesUseCase;

    private Provider<RegisterInviteUseCase> registerInviteUseCase;

    private Provider<SetServiceProviderUseCase> setServiceProviderUseCase;

    private Provider<AddTrackUseCase> addTrackUseCase;

    private Provider<UpdateTrackUseCase> updateTrackUseCase;

    private Provider<DetectCarriersUseCase> detectCarriersUseCase;

    /**
     * Holds the SlugLookupUseCase from SlugLookupFactory; DetailsPresenterFactory takes it as its
     * second argument.
     */
    private Provider<SlugLookupUseCase> deleteTrackUseCase;

    /**
     * Holds the TrackInfoUseCase from TrackInfoFactory; DetailsPresenterFactory takes it as its
     * third argument.
     */
    private Provider<TrackInfoUseCase> markDeliveredUseCase;

    private MainInjectorImpl(AppComponentImpl appComponent,
        SubcomponentFactoryImpl subcomponentFactory, MainModule mainModuleParam) {
      this.appComponent = appComponent;
      this.subcomponentFactory = subcomponentFactory;

      // initialize needs appComponent already set, because it reads packageTrackerRepository and
      // trackerApiClient from it.
      initialize(mainModuleParam);

    }

    /**
     * Returns a new presenter on each call, but the five use cases are scoped, so every
     * add-delivery presenter from this injector shares them; the argument order must match
     * AddDeliveryPresenterFactory.create.
     */
    private AddDeliveryPresenter createAddDeliveryPresenter() {
      return injectAddDeliveryPresenter(AddDeliveryPresenterFactory.create(addTrackUseCase.get(), updateTrackUseCase.get(), getTracksUseCase.get(), detectCarriersUseCase.get(), setServiceProviderUseCase.get()));
    }

    private DetailsPresenter createDetailsPresenter() {
      // Combines a fresh TrackNumberLookupUseCase with two scoped use cases; field injection then
      // adds a cache and the PrefStore.
      return injectDetailsPresenter(DetailsPresenterFactory.create(createTrackNumberLookup(), deleteTrackUseCase.get(), markDeliveredUseCase.get()));
    }

    private TrackNumberLookupUseCase createTrackNumberLookup() {
      // Unscoped: one per DetailsPresenter, each wrapping the root's single ParcelTrackerService.
      return new TrackNumberLookupUseCase(appComponent.parcelTrackerService.get());
    }

    private void initialize(final MainModule mainModuleParam) {
      // Both repositories stay unwrapped; only the use cases built on them go through
      // DoubleCheck.provider.
      this.carrierRepository = CarrierRepositoryFactory.create(appComponent.packageTrackerRepository, ConverterFactory.create());
      // carrierRepository must be assigned first, because both getCarrierListUseCase and
      // detectCarriersUseCase receive it.
      this.getCarrierListUseCase = DoubleCheck.provider(CarrierDetectorFactory.create(mainModuleParam, carrierRepository));
      // Assigned before the eleven use cases that take it; only the two carrier use cases use
      // carrierRepository instead.
      this.privateNetRepository = PrivateNetRepositoryFactory.create(appComponent.trackerApiClient, ConverterFactory.create());
      this.getTracksUseCase = DoubleCheck.provider(GetTracksFactory.create(mainModuleParam, privateNetRepository));
      this.setFcmTokenUseCase = DoubleCheck.provider(FcmTokenFactory.create(mainModuleParam, privateNetRepository));
      this.setPaidStatusUseCase = DoubleCheck.provider(PaidStatusFactory.create(mainModuleParam, privateNetRepository));
      this.countInvitesUseCase = DoubleCheck.provider(CountInvitesFactory.create(mainModuleParam, privateNetRepository));
      this.useInvitesUseCase = DoubleCheck.provider(UseInvitesFactory.create(mainModuleParam, privateNetRepository));
      this.registerInviteUseCase = DoubleCheck.provider(RegisterInviteFactory.create(mainModuleParam, privateNetRepository));
      this.setServiceProviderUseCase = DoubleCheck.provider(ServiceProviderFactory.create(mainModuleParam, privateNetRepository));
      this.addTrackUseCase = DoubleCheck.provider(AddTrackFactory.create(mainModuleParam, privateNetRepository));
      this.updateTrackUseCase = DoubleCheck.provider(UpdateTrackFactory.create(mainModuleParam, privateNetRepository));
      this.detectCarriersUseCase = DoubleCheck.provider(DetectCarriersFactory.create(mainModuleParam, carrierRepository));
      this.deleteTrackUseCase = DoubleCheck.provider(SlugLookupFactory.create(mainModuleParam, privateNetRepository));
      this.markDeliveredUseCase = DoubleCheck.provider(TrackInfoFactory.create(mainModuleParam, privateNetRepository));
    }

    /**
     * createAddDeliveryPresenter constructs the presenter and injects its own fields before it is
     * set on the activity.
     */
    @CanIgnoreReturnValue
    private AddDeliveryActivity injectAddDeliveryActivity(AddDeliveryActivity instance) {
      AddDeliveryMembersInjector.injectPrefStore(instance, appComponent.prefStore.get());
      AddDeliveryMembersInjector.injectCarrierIconRegistry(instance, appComponent.carrierIconRegistry.get());
      AddDeliveryMembersInjector.injectPresenter(instance, createAddDeliveryPresenter());
      return instance;
    }

    @CanIgnoreReturnValue
    private AddDeliveryPresenter injectAddDeliveryPresenter(AddDeliveryPresenter instance) {
      // A new CacheStore per presenter, so the add-delivery, details and deliveries presenters
      // never share a cache object through this code.
      AddDeliveryPresenterMembers.injectCacheStore(instance, new CacheStore());
      AddDeliveryPresenterMembers.injectPrefStore(instance, appComponent.prefStore.get());
      return instance;
    }

    @CanIgnoreReturnValue
    private DetailsActivity injectDetailsActivity(DetailsActivity instance) {
      DetailsMembersInjector.injectPrefStore(instance, appComponent.prefStore.get());
      DetailsMembersInjector.injectPresenter(instance, createDetailsPresenter());
      return instance;
    }

    @CanIgnoreReturnValue
    private DetailsPresenter injectDetailsPresenter(DetailsPresenter instance) {
      DetailsPresenterMembers.injectCacheStore(instance, new CacheStore());
      DetailsPresenterMembers.injectPrefStore(instance, appComponent.prefStore.get());
      return instance;
    }

    /**
     * The push job service receives only the shared PrefStore.
     */
    @CanIgnoreReturnValue
    private InAppPushJobService injectInAppPushService(InAppPushJobService instance) {
      PushServiceMembersInjector.injectPrefStore(instance, appComponent.prefStore.get());
      return instance;
    }

    @CanIgnoreReturnValue
    private MainActivity injectMainActivity(MainActivity instance) {
      // A fresh deliveries presenter is built for each MainActivity injection.
      MainMembersInjector.injectPresenter(instance, createMainPresenter());
      MainMembersInjector.injectPrefStore(instance, appComponent.prefStore.get());
      return instance;
    }

    @CanIgnoreReturnValue
    private DeliveriesPresenter injectMainPresenter(DeliveriesPresenter instance) {
      DeliveriesPresenterMembers.injectPrefStore(instance, appComponent.prefStore.get());
      DeliveriesPresenterMembers.injectCacheStore(instance, new CacheStore());
      // Also new per presenter, like the CacheStore above it.
      DeliveriesPresenterMembers.injectAnalyticsLogger(instance, new AnalyticsLogger());
      return instance;
    }

    @CanIgnoreReturnValue
    private PackageTrackerApplication injectPackageTrackerApplication(
        PackageTrackerApplication instance) {
      ApplicationMembersInjector.injectPrefStore(instance, appComponent.prefStore.get());
      return instance;
    }

    @CanIgnoreReturnValue
    private RateAppActivity injectRateAppActivity(RateAppActivity instance) {
      RateAppMembersInjector.injectPrefStore(instance, appComponent.prefStore.get());
      return instance;
    }

    @CanIgnoreReturnValue
    private SelectCarrierActivity injectSelectCarrierActivity(SelectCarrierActivity instance) {
      // A new CarrierViewModel per activity, created directly with its no-argument constructor.
      SelectCarrierMembersInjector.injectCarrierViewModel(instance, new CarrierViewModel());
      SelectCarrierMembersInjector.injectCarrierIconRegistry(instance, appComponent.carrierIconRegistry.get());
      return instance;
    }

    @CanIgnoreReturnValue
    private SplashActivity injectSplashActivity(SplashActivity instance) {
      // Because getTracksUseCase is scoped, the carrier list presenter shares it with deliveries
      // presenters from this injector.
      SplashMembersInjector.injectCarrierListPresenter(instance, createCarrierListPresenter());
      SplashMembersInjector.injectPrefStore(instance, appComponent.prefStore.get());
      return instance;
    }

    @CanIgnoreReturnValue
    private CarrierListPresenter injectCarrierListPresenter(CarrierListPresenter instance) {
      // A new CarrierCache for each carrier list presenter.
      CarrierListPresenterMembers.injectCarrierCache(instance, new CarrierCache());
      return instance;
    }

    /**
     * Seven scoped use cases, passed in the parameter order DeliveriesPresenterFactory.create
     * declares; the presenter itself is new on each call.
     */
    private DeliveriesPresenter createMainPresenter() {
      return injectMainPresenter(DeliveriesPresenterFactory.create(getTracksUseCase.get(), setFcmTokenUseCase.get(), setPaidStatusUseCase.get(), countInvitesUseCase.get(), useInvitesUseCase.get(), registerInviteUseCase.get(), setServiceProviderUseCase.get()));
    }

    private CarrierListPresenter createCarrierListPresenter() {
      return injectCarrierListPresenter(CarrierListPresenterFactory.create(getCarrierListUseCase.get(), getTracksUseCase.get()));
    }

    /**
     * The public methods below delegate to the private injectors and discard their return value.
     */
    @Override
    public void injectDetails(DetailsActivity activity) {
      injectDetailsActivity(activity);
    }

    @Override
    public void injectRateApp(RateAppActivity activity) {
      injectRateAppActivity(activity);
    }

    @Override
    public void injectPushService(InAppPushJobService service) {
      injectInAppPushService(service);
    }

    @Override
    public void injectSelectCarrier(SelectCarrierActivity activity) {
      injectSelectCarrierActivity(activity);
    }

    @Override
    public void injectSplash(SplashActivity activity) {
      injectSplashActivity(activity);
    }

    @Override
    public void injectMain(MainActivity activity) {
      injectMainActivity(activity);
    }

    @Override
    public void injectApplication(PackageTrackerApplication application) {
      injectPackageTrackerApplication(application);
    }

    @Override
    public void injectAddDelivery(AddDeliveryActivity activity) {
      injectAddDeliveryActivity(activity);
    }
  }
}
