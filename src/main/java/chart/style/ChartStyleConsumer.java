package chart.style;

public interface ChartStyleConsumer {
    void applyChartStyle(ChartStyle style);
}
