/*
 * Registers the SharedStorage native module with React Native and supplies no view managers.
 */
package com.melbevan.drops.international;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SharedStoragePackager implements ReactPackage{
  
    @Override
    public List createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }

    @Override
    public List createNativeModules(ReactApplicationContext reactContext){
        // A fresh module bound to the given context is created on each call.
        List<NativeModule> modules = new ArrayList<>();
        modules.add(new SharedStorage(reactContext));
        return modules;
    }

}
