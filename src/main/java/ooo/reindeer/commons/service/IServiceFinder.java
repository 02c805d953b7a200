package ooo.reindeer.commons.service;

/**
 * EN: Obtain external default services or by default
 * CN: 获取外部默认的 或 托管的服务
 */
public interface IServiceFinder {
    public <V> V findService(Object... tags);
}
