package unique.packagename.util.executor;
