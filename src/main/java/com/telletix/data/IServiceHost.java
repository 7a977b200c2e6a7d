package com.telletix.data;

/**
 * Provides mechanism to get generic-based objects.
 */
public interface IServiceHost {
  /**
   * Gets service of type S.
   *
   * @param serviceType Type of service to get.
   * @return Generated object (service).
   */
  public <S> S getServiceType(Class<S> serviceType);
}
