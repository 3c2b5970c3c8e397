/*
 * Supplies React Native's feature-flag values by implementing ReactNativeFeatureFlagsProvider
 * around one injected delegate, which is the only state the class holds. Nearly every accessor is
 * a one-line pass-through: it calls the same-named method on the delegate and returns the answer
 * unchanged, so callers see the delegate's defaults. Four accessors never consult the delegate and
 * return a constant instead, so those flags do not depend on anything the delegate reports.
 * Nothing is cached and no accessor calls another, so calls can come in any order, and each one
 * asks the delegate again.
 */
package com.melbevan.drops.international

import com.facebook.proguard.annotations.DoNotStrip
import com.facebook.react.internal.featureflags.ReactNativeFeatureFlagsOverrides_RNOSS_Stable_Android
import com.facebook.react.internal.featureflags.ReactNativeFeatureFlagsProvider

/*
 * Forwards every feature flag to the stable RNOSS overrides, except a few
 * flags that are pinned to fixed values.
 */

public class MainApplicationFeatureFlagsProvider(private val delegate: ReactNativeFeatureFlagsOverrides_RNOSS_Stable_Android) : ReactNativeFeatureFlagsProvider {

@DoNotStrip
override fun useOptimizedViewRegistryOnAndroid(): Boolean {
  // The delegate comes in through the constructor and is stored as a private val, so this call and
  // every other forwarding call reach the same instance for the provider's whole lifetime.
  return delegate.useOptimizedViewRegistryOnAndroid()
}

@DoNotStrip
override fun commonTestFlag(): Boolean {
  // A pure pass-through with no transformation: a true from the delegate stays true and a false
  // stays false.
  return delegate.commonTestFlag()
}

@DoNotStrip
override fun fuseboxEnabledRelease(): Boolean {
  return delegate.fuseboxEnabledRelease()
}

@DoNotStrip
override fun fuseboxScreenshotCaptureEnabled(): Boolean {
  return delegate.fuseboxScreenshotCaptureEnabled()
}

@DoNotStrip
override fun enableVirtualViewDebugFeatures(): Boolean {
  return delegate.enableVirtualViewDebugFeatures()
}

/**
 * This iOS-named flag is answered here simply by asking the delegate; this class performs no
 * platform check before returning it.
 */
@DoNotStrip
override fun hideOffscreenVirtualViewsOnIOS(): Boolean {
  return delegate.hideOffscreenVirtualViewsOnIOS()
}

@DoNotStrip
override fun enableVirtualViewContainerStateExperimental(): Boolean {
  return delegate.enableVirtualViewContainerStateExperimental()
}

@DoNotStrip
override fun enableKeyEvents(): Boolean {
  return delegate.enableKeyEvents()
}

@DoNotStrip
override fun enableCppPropsIteratorSetter(): Boolean {
  return delegate.enableCppPropsIteratorSetter()
}

@DoNotStrip
override fun enableAccumulatedUpdatesInRawPropsAndroid(): Boolean {
  return delegate.enableAccumulatedUpdatesInRawPropsAndroid()
}

@DoNotStrip
override fun disableViewPreallocationAndroid(): Boolean {
  return delegate.disableViewPreallocationAndroid()
}

@DoNotStrip
override fun disableImageViewPreallocationAndroid(): Boolean {
  return delegate.disableImageViewPreallocationAndroid()
}

@DoNotStrip
override fun disableTextLayoutManagerCacheAndroid(): Boolean {
  return delegate.disableTextLayoutManagerCacheAndroid()
}

@DoNotStrip
override fun enablePreparedTextLayout(): Boolean {
  return delegate.enablePreparedTextLayout()
}

/**
 * Forwarded unchanged; this provider has no value of its own for interop and leaves the answer
 * entirely to the delegate.
 */
@DoNotStrip
override fun useFabricInterop(): Boolean {
  return delegate.useFabricInterop()
}

@DoNotStrip
override fun enableImmediateUpdateModeForContentOffsetChanges(): Boolean {
  return delegate.enableImmediateUpdateModeForContentOffsetChanges()
}

@DoNotStrip
override fun useTurboModules(): Boolean {
  return delegate.useTurboModules()
}

@DoNotStrip
override fun enableFontScaleChangesUpdatingLayout(): Boolean {
  return delegate.enableFontScaleChangesUpdatingLayout()
}

@DoNotStrip
override fun enableSchedulerDelegateInvalidation(): Boolean {
  return delegate.enableSchedulerDelegateInvalidation()
}

@DoNotStrip
override fun disableMountItemReorderingAndroid(): Boolean {
  return delegate.disableMountItemReorderingAndroid()
}

@DoNotStrip
override fun enableNativeViewPropTransformations(): Boolean {
  return delegate.enableNativeViewPropTransformations()
}

@DoNotStrip
override fun enableLayoutAnimationsOnAndroid(): Boolean {
  return delegate.enableLayoutAnimationsOnAndroid()
}

@DoNotStrip
override fun enableLayoutAnimationsOnIOS(): Boolean {
  return delegate.enableLayoutAnimationsOnIOS()
}

/**
 * Forwarded as is; this class creates no link between this flag and enableFabricRenderer or
 * useTurboModules, and each of them is read from the delegate separately.
 */
@DoNotStrip
override fun enableBridgelessArchitecture(): Boolean {
  return delegate.enableBridgelessArchitecture()
}

@DoNotStrip
override fun enableEagerRootViewAttachment(): Boolean {
  return delegate.enableEagerRootViewAttachment()
}

@DoNotStrip
override fun enableFabricLogs(): Boolean {
  return delegate.enableFabricLogs()
}

@DoNotStrip
override fun enableFabricRenderer(): Boolean {
  return delegate.enableFabricRenderer()
}

@DoNotStrip
override fun enableAccessibilityOrder(): Boolean {
  return delegate.enableAccessibilityOrder()
}

/**
 * Not routed through the delegate: this provider returns true here on every call, whatever value
 * the delegate would give.
 */
override fun preventShadowTreeCommitExhaustion(): Boolean {
  return true
}

/**
 * Pinned to false, and the delegate's method of the same name is never called, so changing the
 * delegate's default has no effect through this provider.
 */
override fun overrideBySynchronousMountPropsAtMountingAndroid(): Boolean {
  return false
}

@DoNotStrip
override fun enableFabricCommitBranching(): Boolean {
  return delegate.enableFabricCommitBranching()
}

@DoNotStrip
override fun enableDoubleMeasurementFixAndroid(): Boolean {
  return delegate.enableDoubleMeasurementFixAndroid()
}

/**
 * Fixed at false with no call into the delegate, so this flag reads false on every call no matter
 * how the delegate is configured.
 */
override fun cxxNativeAnimatedEnabled(): Boolean {
  return false
}

@DoNotStrip
override fun fixMappingOfEventPrioritiesBetweenFabricAndReact(): Boolean {
  return delegate.fixMappingOfEventPrioritiesBetweenFabricAndReact()
}

@DoNotStrip
override fun traceTurboModulePromiseRejectionsOnAndroid(): Boolean {
  return delegate.traceTurboModulePromiseRejectionsOnAndroid()
}

@DoNotStrip
override fun useTurboModuleInterop(): Boolean {
  return delegate.useTurboModuleInterop()
}

@DoNotStrip
override fun perfMonitorV2Enabled(): Boolean {
  return delegate.perfMonitorV2Enabled()
}

@DoNotStrip
override fun fuseboxNetworkInspectionEnabled(): Boolean {
  return delegate.fuseboxNetworkInspectionEnabled()
}

@DoNotStrip
override fun enableDestroyShadowTreeRevisionAsync(): Boolean {
  return delegate.enableDestroyShadowTreeRevisionAsync()
}

@DoNotStrip
override fun enableModuleArgumentNSNullConversionIOS(): Boolean {
  return delegate.enableModuleArgumentNSNullConversionIOS()
}

@DoNotStrip
override fun enableNetworkEventReporting(): Boolean {
  return delegate.enableNetworkEventReporting()
}

@DoNotStrip
override fun updateRuntimeShadowNodeReferencesOnCommit(): Boolean {
  return delegate.updateRuntimeShadowNodeReferencesOnCommit()
}

@DoNotStrip
override fun fuseboxAssertSingleHostState(): Boolean {
  return delegate.fuseboxAssertSingleHostState()
}

@DoNotStrip
override fun enableSwiftUIBasedFilters(): Boolean {
  return delegate.enableSwiftUIBasedFilters()
}

@DoNotStrip
override fun enablePropsUpdateReconciliationAndroid(): Boolean {
  return delegate.enablePropsUpdateReconciliationAndroid()
}

@DoNotStrip
override fun syncAndroidClipBoundsWithOverflow(): Boolean {
  return delegate.syncAndroidClipBoundsWithOverflow()
}

@DoNotStrip
override fun enableExclusivePropsUpdateAndroid(): Boolean {
  return delegate.enableExclusivePropsUpdateAndroid()
}

@DoNotStrip
override fun enableAndroidTextMeasurementOptimizations(): Boolean {
  return delegate.enableAndroidTextMeasurementOptimizations()
}

@DoNotStrip
override fun disableSubviewClippingAndroid(): Boolean {
  return delegate.disableSubviewClippingAndroid()
}

@DoNotStrip
override fun viewTransitionEnabled(): Boolean {
  return delegate.viewTransitionEnabled()
}

@DoNotStrip
override fun useNativeViewConfigsInBridgelessMode(): Boolean {
  return delegate.useNativeViewConfigsInBridgelessMode()
}

@DoNotStrip
override fun defaultTextToOverflowHidden(): Boolean {
  return delegate.defaultTextToOverflowHidden()
}

@DoNotStrip
override fun enableDifferentiatorMutationVectorPreallocation(): Boolean {
  return delegate.enableDifferentiatorMutationVectorPreallocation()
}

@DoNotStrip
override fun useUnorderedMapInDifferentiator(): Boolean {
  return delegate.useUnorderedMapInDifferentiator()
}

@DoNotStrip
override fun useLISAlgorithmInDifferentiator(): Boolean {
  return delegate.useLISAlgorithmInDifferentiator()
}

@DoNotStrip
override fun fixDifferentiatorParentTagForUnflattenCase(): Boolean {
  return delegate.fixDifferentiatorParentTagForUnflattenCase()
}

@DoNotStrip
override fun enableCustomFocusSearchOnClippedElementsAndroid(): Boolean {
  return delegate.enableCustomFocusSearchOnClippedElementsAndroid()
}

/**
 * enableViewRecycling and the per-component variants below are forwarded independently; this class
 * does not make the per-view, text, image or scroll-view values depend on the general one.
 */
@DoNotStrip
override fun enableViewRecycling(): Boolean {
  return delegate.enableViewRecycling()
}

@DoNotStrip
override fun enableViewRecyclingForView(): Boolean {
  return delegate.enableViewRecyclingForView()
}

@DoNotStrip
override fun enableViewRecyclingForText(): Boolean {
  return delegate.enableViewRecyclingForText()
}

@DoNotStrip
override fun enableViewRecyclingForImage(): Boolean {
  return delegate.enableViewRecyclingForImage()
}

@DoNotStrip
override fun enableViewRecyclingForScrollView(): Boolean {
  return delegate.enableViewRecyclingForScrollView()
}

@DoNotStrip
override fun preparedTextCacheSize(): Double {
  // Double values pass through unclamped and unrounded: if the delegate returns 0.0 or a negative
  // number, that exact value reaches the caller.
  return delegate.preparedTextCacheSize()
}

@DoNotStrip
override fun virtualViewPrerenderRatio(): Double {
  // The same pass-through applies to this ratio: a delegate value of 1.5 comes back as 1.5, with
  // no range check in this class.
  return delegate.virtualViewPrerenderRatio()
}

@DoNotStrip
override fun redBoxV2IOS(): Boolean {
  return delegate.redBoxV2IOS()
}

@DoNotStrip
override fun useAlwaysAvailableJSErrorHandling(): Boolean {
  return delegate.useAlwaysAvailableJSErrorHandling()
}

/**
 * This is a separate flag from updateRuntimeShadowNodeReferencesOnCommit above; each name maps to
 * its own delegate call, so the two must stay matched to the right method when edited.
 */
@DoNotStrip
override fun updateRuntimeShadowNodeReferencesOnCommitThread(): Boolean {
  return delegate.updateRuntimeShadowNodeReferencesOnCommitThread()
}

@DoNotStrip
override fun fixFindShadowNodeByTagRaceCondition(): Boolean {
  return delegate.fixFindShadowNodeByTagRaceCondition()
}

@DoNotStrip
override fun disableEarlyViewCommandExecution(): Boolean {
  return delegate.disableEarlyViewCommandExecution()
}

/**
 * The fourth constant: it returns false on every call and bypasses the delegate, so this flag is
 * off regardless of the delegate's setting.
 */
override fun useSharedAnimatedBackend(): Boolean {
  return false
}

@DoNotStrip
override fun enableViewCulling(): Boolean {
  return delegate.enableViewCulling()
}

@DoNotStrip
override fun viewCullingOutsetRatio(): Double {
  // The third Double flag is forwarded like the other two; this class applies no scaling, so a
  // delegate value of 0.25 is returned as exactly 0.25.
  return delegate.viewCullingOutsetRatio()
}

@DoNotStrip
override fun shouldTriggerResponderTransferOnScrollAndroid(): Boolean {
  return delegate.shouldTriggerResponderTransferOnScrollAndroid()
}

@DoNotStrip
override fun enableMainQueueCoordinatorOnIOS(): Boolean {
  return delegate.enableMainQueueCoordinatorOnIOS()
}

@DoNotStrip
override fun cdpInteractionMetricsEnabled(): Boolean {
  return delegate.cdpInteractionMetricsEnabled()
}

@DoNotStrip
override fun enableImperativeFocus(): Boolean {
  return delegate.enableImperativeFocus()
}

@DoNotStrip
override fun enableImagePrefetchingAndroid(): Boolean {
  return delegate.enableImagePrefetchingAndroid()
}

@DoNotStrip
override fun enableEagerMainQueueModulesOnIOS(): Boolean {
  return delegate.enableEagerMainQueueModulesOnIOS()
}

@DoNotStrip
override fun enableIntersectionObserverByDefault(): Boolean {
  return delegate.enableIntersectionObserverByDefault()
}

@DoNotStrip
override fun shouldPressibilityUseW3CPointerEventsForHover(): Boolean {
  return delegate.shouldPressibilityUseW3CPointerEventsForHover()
}

@DoNotStrip
override fun enableInteropViewManagerClassLookUpOptimizationIOS(): Boolean {
  return delegate.enableInteropViewManagerClassLookUpOptimizationIOS()
}

@DoNotStrip
override fun enableMutationObserverByDefault(): Boolean {
  return delegate.enableMutationObserverByDefault()
}

@DoNotStrip
override fun enableNativeCSSParsing(): Boolean {
  return delegate.enableNativeCSSParsing()
}

@DoNotStrip
override fun fixYogaFlexBasisFitContentInMainAxis(): Boolean {
  return delegate.fixYogaFlexBasisFitContentInMainAxis()
}

/**
 * redBoxV2Android and redBoxV2IOS are separate delegate calls, so changing how one is answered
 * here leaves the other untouched.
 */
@DoNotStrip
override fun redBoxV2Android(): Boolean {
  return delegate.redBoxV2Android()
}

@DoNotStrip
override fun fuseboxFrameRecordingEnabled(): Boolean {
  return delegate.fuseboxFrameRecordingEnabled()
}

@DoNotStrip
override fun enableIOSViewClipToPaddingBox(): Boolean {
  return delegate.enableIOSViewClipToPaddingBox()
}

@DoNotStrip
override fun enableIOSTextBaselineOffsetPerLine(): Boolean {
  return delegate.enableIOSTextBaselineOffsetPerLine()
}

@DoNotStrip
override fun perfIssuesEnabled(): Boolean {
  return delegate.perfIssuesEnabled()
}

@DoNotStrip
override fun skipActivityIdentityAssertionOnHostPause(): Boolean {
  return delegate.skipActivityIdentityAssertionOnHostPause()
}

@DoNotStrip
override fun useNestedScrollViewAndroid(): Boolean {
  return delegate.useNestedScrollViewAndroid()
}

@DoNotStrip
override fun useTraitHiddenOnAndroid(): Boolean {
  // Like every forwarding accessor, this one adds no logic of its own, so any change in this
  // flag's behaviour must come from the delegate or from replacing the body with a constant, as
  // the four pinned flags do.
  return delegate.useTraitHiddenOnAndroid()
}
}
