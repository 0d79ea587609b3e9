package unique.packagename.features;
