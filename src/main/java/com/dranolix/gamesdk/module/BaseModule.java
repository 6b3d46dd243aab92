/*
 * Base for singleton modules: each fixes a numeric type at construction and gets its component
 * from ComponentFactory when init is called.
 */
package com.dranolix.gamesdk.module;

import com.dranolix.gamesdk.manager.ComponentFactory;

/**
 * 模块：init 时由 ComponentFactory 创建 ouni_module.info 中该类型对应的组件（未配置则为 null）
 */
abstract class BaseModule {

    private final int type;

    /**
     * Null until init runs.
     */
    protected Object component;

    BaseModule(int type) {
        this.type = type;
    }

    public void init() {
        // Each call asks the factory again and replaces the earlier component.
        component = ComponentFactory.getInstance().createComponent(type);
    }
}
