/*
 * Resolves a data provider by treating the given signature as a Spring bean name and checking that
 * the bean implements IDataProvider. Spring supplies the application context through
 * setApplicationContext, and that must happen before create is called.
 */
package com.telletix.data.query;

import com.telletix.data.InvalidOperationException;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Service;

@Service
public class DataProviderFactory implements IDataProviderFactory, ApplicationContextAware {

    private ApplicationContext applicationContext;

    /**
     * Spring's getBean throws its own exception for an unknown name before the null check runs. A
     * bean that is not an IDataProvider gives InvalidOperationException naming the signature.
     * Whether each call returns a shared or a fresh provider depends on the bean's configured
     * scope.
     */
    public IDataProvider create(String dataproviderSignature) {
        Object bean = applicationContext.getBean(dataproviderSignature);
        if (bean == null)
            throw new InvalidOperationException(String.format("Error loading provider bean [%s]", dataproviderSignature));
        if (!(bean instanceof IDataProvider))
            throw new InvalidOperationException(String.format("Dataprovider bean [%s] does not implement IDataProvider interface", dataproviderSignature));
        IDataProvider dataProvider = (IDataProvider) bean;
        
        return dataProvider;
    }

    /**
     * Spring calls this because the class is ApplicationContextAware. Until then
     * applicationContext is null, and create would fail.
     */
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        this.applicationContext = applicationContext;
    }

}
