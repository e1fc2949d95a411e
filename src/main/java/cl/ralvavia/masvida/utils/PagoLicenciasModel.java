/*
 * Mutable bean for one license payment entry, with getters and setters for each of its six fields.
 */
package cl.ralvavia.masvida.utils;

public class PagoLicenciasModel {

    private String tipoPago;
    private String folio;
    private String periodo;
    private int diasSubsidio;
    private String tipoLiquidacion;
    private String medioPago;

    /**
     * Leaves every string null and diasSubsidio at 0, for filling through the setters.
     */
    public PagoLicenciasModel() {
    }

    /**
     * The argument order differs from the field order: tipoPago is fifth, after tipoLiquidacion,
     * and medioPago last. Swapping two of these String arguments still compiles, so the order must
     * be checked at each call.
     */
    public PagoLicenciasModel(String folio, String periodo, int diasSubsidio, String tipoLiquidacion, String tipoPago, String medioPago) {
        this.folio = folio;
        this.periodo = periodo;
        this.diasSubsidio = diasSubsidio;
        this.tipoLiquidacion = tipoLiquidacion;
        this.tipoPago = tipoPago;
        this.medioPago = medioPago;
    }

    public String getMedioPago() {
        return medioPago;
    }

    public void setMedioPago(String medioPago) {
        this.medioPago = medioPago;
    }

    public String getFolio() {
        return folio;
    }

    public void setFolio(String folio) {
        this.folio = folio;
    }

    public String getPeriodo() {
        return periodo;
    }

    public void setPeriodo(String periodo) {
        this.periodo = periodo;
    }

    public int getDiasSubsidio() {
        return diasSubsidio;
    }

    public void setDiasSubsidio(int diasSubsidio) {
        this.diasSubsidio = diasSubsidio;
    }

    public String getTipoLiquidacion() {
        return tipoLiquidacion;
    }

    public void setTipoLiquidacion(String tipoLiquidacion) {
        this.tipoLiquidacion = tipoLiquidacion;
    }

    public String getTipoPago() {
        return tipoPago;
    }

    public void setTipoPago(String tipoPago) {
        this.tipoPago = tipoPago;
    }

}
