package ooo.reindeer.commons.service;

import ooo.reindeer.commons.Property;

/**
 * EN: Extension Point : Management of service lifecycle System due to structured configuration management
 * CN: 扩展点 :服务生命周期的管理系统 由于结构化的配置管理
 */
public interface IService {
    public void init(Property config);
    public void start();
    public void stop();
}
